/*
 * String-keyed store; the generic get lets each caller choose the returned type unchecked.
 */
package minonor.betadvisor.ws;

public interface Cache {
    <T> T get(String key);

    <T> void put(String key, T value);
}

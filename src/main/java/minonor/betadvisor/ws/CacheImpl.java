/*
 * Keeps values by string key in a concurrent map shared across threads, and get casts each value
 * to whatever type the caller expects.
 */
package minonor.betadvisor.ws;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache, kept for the life of the application.
 */
class CacheImpl implements Cache {

    private final Map<String, Object> entries = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        // The cast is unchecked, so a wrong expected type fails with ClassCastException at the
        // caller's assignment.
        return (T) entries.get(key);
    }

    @Override
    public <T> void put(String key, T value) {
        // ConcurrentHashMap rejects null keys and null values with a NullPointerException.
        entries.put(key, value);
    }
}

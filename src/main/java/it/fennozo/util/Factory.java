package it.fennozo.util;

/**
 * Generic factory interface.
 *
 * @param <T> Type of instances that the factory generetes.
 */
public interface Factory<T> {
    T newInstance();
}

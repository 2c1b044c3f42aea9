package org.ox.storage;

/**
 * Contract for a string key-value store with a success-reporting put and a defaulted get.
 */
public interface Storage {

    boolean put(String key, String value);

    String get(String key, String defaultValue);

}

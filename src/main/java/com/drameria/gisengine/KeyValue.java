package com.drameria.gisengine;

/**
 * This class represents a key/value pair
 */
public final class KeyValue
{

    /**
     * The key
     */
    private final String key;

    /**
     * The associated value
     */
    private final String value;

    /**
     * Main constructor
     *
     * @param key   the key to associate a value
     * @param value the value
     */
    public KeyValue(String key, String value)
    {
        // The key must be non-empty; the value may be null.
        if (key == null || key.length() == 0)
        {
            throw new IllegalArgumentException("invalid key");
        }
        this.key = key;
        this.value = value;
    }

    /**
     * Get the key associated with this pair
     *
     * @return the key of this pair
     */
    public final String getKey()
    {
        return key;
    }

    /**
     * Get the value associated with this pair
     *
     * @return the value associated with the key
     */
    public final String getValue()
    {
        return value;
    }

    /**
     * Compares this object with another for equality
     *
     * @param obj the object to be compared to the current object
     * @return true if the objects are equal
     */
    @Override
    public final boolean equals(Object obj)
    {
        if (obj instanceof KeyValue)
        {
            KeyValue keyValue = (KeyValue) obj;
            // A pair with a null value matches any pair with the same key, from either side.
            if (value == null || keyValue.value == null)
            {
                return key.equals(keyValue.key);
            } else
            {
                return key.equals(keyValue.key) && value.equals(keyValue.value);
            }
        }
        return false;
    }

    /**
     * Gets a hash code for this pair
     *
     * @return the hash code
     */
    @Override
    public final int hashCode()
    {
        // The hash is the key's alone, consistent with equals comparing only keys when a
        // value is null.
        return key.hashCode();
    }

}

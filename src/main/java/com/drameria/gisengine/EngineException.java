/*
 * A checked exception type that can carry an optional message.
 */
package com.drameria.gisengine;

public class EngineException extends Exception
{
    public EngineException()
    {
        super();
    }

    public EngineException(String message)
    {
        super(message);
    }
}

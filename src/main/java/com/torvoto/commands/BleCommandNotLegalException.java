/*
 * Checked exception for a command that has no known reply pattern to wait for.
 */
package com.torvoto.commands;

public class BleCommandNotLegalException extends Exception
{
    public BleCommandNotLegalException()
    {
    }

    // Constructor that accepts a message
    public BleCommandNotLegalException(String message)
    {
        super(message);
    }
}

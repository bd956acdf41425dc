/*
 * A checked exception with an optional message, so callers must catch it or declare it.
 */
package com.torvoto.commands;

public class NoBleResponseException extends Exception {
	public NoBleResponseException() {
	}

	public NoBleResponseException(String message) {
		super(message);
	}
}

package com.valnenix.exception;

/**
 * Thrown when the server cannot be reached or answers badly.
 */
public class NetConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetConnectionException(String message) {
		super(message);
	}
}

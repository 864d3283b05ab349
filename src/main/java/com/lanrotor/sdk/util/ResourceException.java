/*
 * Unchecked wrapper that lets IOUtils rethrow IOException without callers declaring it.
 */
package com.lanrotor.sdk.util;

public class ResourceException extends RuntimeException {

	private static final long serialVersionUID = -2606572248142356147L;

	public ResourceException(String message) {
		super(message);
	}

	public ResourceException(Throwable cause) {
		super(cause);
	}
}

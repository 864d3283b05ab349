package com.dravalix.fanxian;

/**
 * Thrown when recording or playback can't start, for example with too little free storage.
 */
public class MyException extends Exception {

	private static final long serialVersionUID = 1L;

	public MyException(String message) {
		super(message);
	}
}

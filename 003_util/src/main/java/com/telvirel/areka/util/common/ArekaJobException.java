/*
 * Checked exception for job errors, built exactly like ArekaException but unrelated to it, so a
 * catch of one never catches the other.
 */
package com.telvirel.areka.util.common;

public class ArekaJobException extends Exception {

	private static final long serialVersionUID = 5712978783891212429L;

	public ArekaJobException() {
	}

	public ArekaJobException(String message, Throwable cause) {
		super(message, cause);
	}

	public ArekaJobException(String message) {
		super(message);
	}

	public ArekaJobException(Throwable cause) {
		super(cause);
	}

}

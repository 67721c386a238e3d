/*
 * Stand-in for db4o's Db4oUnexpectedException (not db4o itself).
 */
package com.db4o.ext;

public class Db4oUnexpectedException extends RuntimeException {

	public Db4oUnexpectedException(Throwable cause) {
		super(cause);
	}
}

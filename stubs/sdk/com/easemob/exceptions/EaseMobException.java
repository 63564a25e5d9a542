/*
 * Stand-in for the Easemob SDK's EaseMobException: thrown when a chat operation fails
 * (a send while not logged in, a missing message attribute).
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}

/*
 * Stand-in for the collector host framework: its checked exception.
 */
package com.ibm.jac;

public class JACException extends Exception {
	public JACException(String message) {
		super(message);
	}
}

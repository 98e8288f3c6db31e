/*
 * Stand-in for the collector host framework: the rows returned for one table.
 */
package com.ibm.jac;

import java.util.Vector;

public class Message {
	private String table;
	private Vector dataVector = new Vector();

	public Message(String table) {
		this.table = table;
	}

	public Vector getDataVector() {
		return dataVector;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}
}

/*
 * Stand-in for the collector host framework (not served by any registry). It holds only the
 * members that the collectors of this source call, and the one setter the start needs.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

public abstract class CollectorV2 {

	private Hashtable parameterValues = new Hashtable();

	public static class CollectorTable {
		private String name;
		private Vector columns = new Vector();

		public CollectorTable(String name) {
			this.name = name;
		}

		public String getTableName() {
			return name;
		}

		public Vector getColumns() {
			return columns;
		}

		public void addColumn(Column column) {
			columns.addElement(column);
		}

		public static class Column {
			private String name;
			private int type;
			private int size;

			public Column(String name, int sqlType, int size) {
				this.name = name;
				this.type = sqlType;
				this.size = size;
			}

			public String getName() {
				return name;
			}

			public int getType() {
				return type;
			}

			public int getSize() {
				return size;
			}
		}
	}

	public abstract Message[] executeV2();

	public abstract CollectorTable[] getTables();

	public abstract String[] getCompatibleOS();

	/**
	 * Hands in the values of one parameter, as the host does before executeV2().
	 */
	public void setParameterValues(String name, Vector values) {
		parameterValues.put(name, values);
	}

	public Vector getParameterValues(String name) {
		Vector values = (Vector) parameterValues.get(name);
		return values == null ? new Vector() : new Vector(values);
	}

	public Message errorMessage(String text) {
		Message message = new Message("ERROR_LOG");
		message.getDataVector().addElement(new Object[] { text });
		return message;
	}

	public void logMessage(String id, String catalog, String text, Object[] params) {
		System.err.println(id + ": " + MessageFormat.format(text, params));
	}

	/** Method tracing belongs to the host; the stand-in keeps none. */
	public void entry(Object caller, String method) {
	}

	public void exit(Object caller, String method) {
	}

	public void stackTrace(Throwable e, Object caller, String method) {
		e.printStackTrace();
	}
}

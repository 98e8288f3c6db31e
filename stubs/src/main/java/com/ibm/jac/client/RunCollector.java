/*
 * The start: a short stand-in for the collector host. It loads the collector class named by the
 * first argument, hands it the NAME=VALUE parameter values that follow (a name may repeat),
 * calls executeV2() and prints every returned Message: its table name, then one line a row.
 * Run it from the directory that holds scripts/.
 */
package com.ibm.jac.client;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class RunCollector {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: RunCollector <collector class> [NAME=VALUE ...]");
			System.exit(2);
		}
		CollectorV2 collector = (CollectorV2) Class.forName(args[0]).newInstance();
		Map values = new LinkedHashMap();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			String name = args[i].substring(0, eq);
			if (!values.containsKey(name)) {
				values.put(name, new Vector());
			}
			((Vector) values.get(name)).addElement(args[i].substring(eq + 1));
		}
		for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			collector.setParameterValues((String) entry.getKey(), (Vector) entry.getValue());
		}
		Message[] messages = collector.executeV2();
		for (int i = 0; i < messages.length; i++) {
			System.out.println("== " + messages[i].getTable());
			for (Iterator rows = messages[i].getDataVector().iterator(); rows.hasNext();) {
				Object[] row = (Object[]) rows.next();
				StringBuffer line = new StringBuffer();
				for (int j = 0; j < row.length; j++) {
					line.append(j == 0 ? "" : " | ").append(row[j]);
				}
				System.out.println(line);
			}
		}
	}
}

/*
 * Stand-in for the collector host framework: the class loader the host loads a collector with.
 */
package com.ibm.jac.client;

public class CollectorClassLoader extends ClassLoader {
	private String collectorClassName;

	public CollectorClassLoader(String collectorClassName, ClassLoader parent) {
		super(parent);
		this.collectorClassName = collectorClassName;
	}

	public String getCollectorClassName() {
		return collectorClassName;
	}
}

package com.telvirel.areka.util.model;

/**
 * This class is a superclass of the generic type of Data Source.
 */
public abstract class DataSource extends Node4Base {

	/**
	 * constructor
	 */
	public DataSource(int type, String aName, String[] aProps) {
		super(type, aName, aProps);
	}

	/**
	 * @param type
	 * @param category
	 * @param aName
	 * @param aProps
	 */
	public DataSource(int type, int category, String aName, String[] aProps) {
		// Passes a category on to Node4Base; the other constructor leaves it out.
		super(type, category, aName, aProps);
	}
}

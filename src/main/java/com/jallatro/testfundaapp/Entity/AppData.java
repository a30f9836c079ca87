package com.jallatro.testfundaapp.Entity;

/**
 * Key/value record with an int id; the two-argument constructor leaves the id at its default 0.
 */
public class AppData
{

	// private variables
	int _id;
	String _Key;
	String _Value;

	// Empty constructor
	public AppData()
	{

	}

	// constructor
	public AppData(int id, String name, String value)
	{
		this._id = id;
		this._Key = name;
		this._Value = value;
	}

	// constructor
	public AppData(String name, String value)
	{
		// Id is not set here and stays 0.
		this._Key = name;
		this._Value = value;

	}

	// getting ID
	public int getID()
	{
		return this._id;
	}

	// setting id
	public void setID(int id)
	{
		this._id = id;
	}

	// getting key
	public String getKey()
	{
		return this._Key;
	}

	// setting key
	public void setKey(String name)
	{
		this._Key = name;
	}

	// getting value
	public String getValue()
	{
		return this._Value;
	}

	// setting value
	public void setValue(String value)
	{
		this._Value = value;
	}
}

/*
 * Holds the six clause fragments of an SQL-style query as plain strings, each with a getter and
 * setter; nothing here assembles or checks them, and every part starts as null.
 */
package com.allelor.common;

public class Query
{
	/**
	 * Aggregation and Direction are constants only; no field or method here stores or reads them.
	 */
	public enum Aggregation
	{
		COUNT, SUM, MIN, MAX, AVG
	}

	public enum Direction
	{
		ASC, DESC
	}
	private String _selPart;
	private String _fromPart;
	private String _wherePart;
	private String _groupByPart;
	private String _havingPart;
	private String _orderByPart;

	public String getSelPart()
	{
		return _selPart;
	}

	public void setSelPart(String value)
	{
		_selPart = value;
	}

	public String getFromPart()
	{
		return _fromPart;
	}

	public void setFromPart(String value)
	{
		_fromPart = value;
	}

	public String getWherePart()
	{
		return _wherePart;
	}

	public void setWherePart(String value)
	{
		_wherePart = value;
	}

	public String getGroupByPart()
	{
		return _groupByPart;
	}

	public void setGroupByPart(String value)
	{
		_groupByPart = value;
	}

	public String getHavingPart()
	{
		return _havingPart;
	}

	public void setHavingPart(String value)
	{
		_havingPart = value;
	}

	public String getOrderByPart()
	{
		return _orderByPart;
	}

	public void setOrderByPart(String value)
	{
		_orderByPart = value;
	}
}

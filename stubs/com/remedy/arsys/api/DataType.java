/*
 * Stand-in for the Remedy AR System API's field data type (com.remedy.arsys.api.DataType), which
 * no Maven registry serves: the type of a Remedy form field, identified by its AR System code.
 */
package com.remedy.arsys.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class DataType implements Serializable
{
	private static final Map<Integer, DataType> TYPES = new HashMap<Integer, DataType>();

	private final int code;

	private DataType(int code)
	{
		this.code = code;
	}

	/**
	 * @return the data type with the given code; the same instance for the same code
	 */
	public static synchronized DataType toDataType(int code)
	{
		DataType type = TYPES.get(Integer.valueOf(code));
		if (type == null)
		{
			type = new DataType(code);
			TYPES.put(Integer.valueOf(code), type);
		}
		return type;
	}

	public int toInt()
	{
		return code;
	}

	public boolean equals(Object o)
	{
		return (o instanceof DataType) && ((DataType)o).code == code;
	}

	public int hashCode()
	{
		return code;
	}
}

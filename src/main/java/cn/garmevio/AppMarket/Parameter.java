package cn.garmevio.AppMarket;

import java.io.Serializable;

public class Parameter implements Serializable,Comparable
{
	public Parameter(String param_name, String param_value)
	{
		name = param_name;
		value = param_value;
	}
	/**
	 * Compares two parameters by name and value. <br>
	 * Returns a negative integer,zero, or a positive integer if this object
	 * is less than,equal to,or greater than the specified object.
	 * @param parameter the pameter used to compare with the current parameter
	 * @return the integer value used to indicate the order
	 */
	public int compareByNameAndValue(Parameter parameter)
	{
		int nameComparison = name.compareTo(parameter.getName());
		if(0 == nameComparison)
		{
			return value.compareTo(parameter.getValue());
		}
		return nameComparison;
	}
	public String getName()
	{
		return name;
	}
	public String getValue()
	{
		return value;
	}
	/**
	 * @see Parameter#compareByNameAndValue(Parameter)
	 */
	@Override
	public int compareTo(Object o) 
	{
		return compareByNameAndValue((Parameter)o);
	}
	
	@Override
	public boolean equals(Object obj) 
	{
		if(null == obj)
		{
			return false;
		}
		if(this == obj)
		{
			return true;
		}
		if(!(obj instanceof Parameter))
		{
			return false;
		}
		Parameter pObj = (Parameter)obj;
		return  getName().equals(pObj.getName()) && getValue().equals(pObj.getValue()) ;
	}
	
	@Override
	public int hashCode() 
	{
		int result = (null == name) ? 0 : name.hashCode();
		return 31 * result + ((null == value) ? 0 : value.hashCode());
	}
	
	@Override
	public String toString() 
	{
		return "Parameter [name=" + name + ", value=" + value + "]";
	}
	
	private static final long serialVersionUID = 2721340807561333705L;
	private String name;
	private String value;
	
}

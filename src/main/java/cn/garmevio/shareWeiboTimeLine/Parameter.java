/*
 * A name/value pair for request parameters. It is ordered by name, then by value, which is the
 * ordering Weibo relies on when it sorts the OAuth parameters for signing. Equality uses both
 * parts in the same way.
 */
package cn.garmevio.shareWeiboTimeLine;

import java.io.Serializable;

/**
 * 封装请求参数的实体
 */
public class Parameter implements Serializable, Comparable<Parameter> {
	private String name;
	private String value;

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public int compareTo(Parameter another) {
		// Uses String.compareTo, which orders by UTF-16 code units, so "B" sorts before "a". For
		// equal names the value decides, so a=1 comes before a=2. A null name or value throws.
		int nameCompare = this.name.compareTo(another.getName());
		if(nameCompare == 0) {
			return value.compareTo(another.getValue());
		} else {
			return nameCompare;
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;

		if (o == null) {
			;
		} else if (this == o) {
			ret = true;
		} else if (o instanceof Parameter) {
			Parameter p = (Parameter) o;

			// Returns true exactly when compareTo would return 0 for two non-null pairs.
			if (this.getName().equals(p.getName())
				&& this.getValue().equals(p.getValue()))
			{
				ret = true;
			}
		}

		return ret;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "Parameter [name=" + name + ", value=" + value + "]";
	}

}

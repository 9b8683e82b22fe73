/*
 * Makes null or blank XML deserialize to null, and a null object serialize to an empty string.
 */
package com.allelor.common;

import com.thoughtworks.xstream.XStream;

public class MyXStream extends XStream{
	@Override
	public Object fromXML(String str) {
		if(str == null || "".equals(str.trim()))
			return null;
		
		return super.fromXML(str);
	}

	@Override
	public String toXML(Object obj) {
		if(obj == null)
			return "";
		
		return super.toXML(obj);
	}
}

/*
 * Keeps named values in a map and returns a caller-given fallback for absent names.
 */
package hu.welrera.flag;

import java.util.HashMap;

public class FlagVariableSpace {
	
	HashMap<String,Object> values = new HashMap<String, Object>();

	public Object getValue(String name, Object defaultvalue) {
		return values.containsKey(name) ? values.get(name) : defaultvalue;
	}
	
}

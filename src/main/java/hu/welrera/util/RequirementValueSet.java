/*
 * Maps any target to a value through subclasses, and holds an optional default value.
 */
package hu.welrera.util;

public abstract class RequirementValueSet {
	protected Object defaultValue = null;

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object val) {
		defaultValue = val;
	}
	
	public abstract Object getValueFor(Object target);

}

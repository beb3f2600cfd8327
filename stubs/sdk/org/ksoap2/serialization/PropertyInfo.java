// Replacement for ksoap2 (SOAP client): name and type of a KvmSerializable property.
package org.ksoap2.serialization;

public class PropertyInfo {

	public static final Class STRING_CLASS = String.class;
	public static final Class INTEGER_CLASS = Integer.class;

	public String name;
	public Object type;
}

// Stand-in for the ksoap2 library (not served by any registry), written from the app's calls.
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class<?> STRING_CLASS = String.class;
    public static final Class<?> INTEGER_CLASS = Integer.class;
    public static final Class<?> LONG_CLASS = Long.class;
    public static final Class<?> BOOLEAN_CLASS = Boolean.class;

    String name;
    Object value;

    // Namespace and type are not written: the envelope uses the method's namespace and implicit types.
    public void setNamespace(String namespace) {
    }

    public void setType(Object type) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}

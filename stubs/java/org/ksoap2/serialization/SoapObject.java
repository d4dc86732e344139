// Stand-in for the ksoap2 library (not served by any registry), written from the app's calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(PropertyInfo property) {
        properties.add(property);
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    public Object getProperty(String name) {
        for (PropertyInfo property : properties) {
            if (property.name.equals(name)) {
                return property.value;
            }
        }
        throw new RuntimeException("No property " + name + " in " + this.name);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public boolean hasProperty(String name) {
        for (PropertyInfo property : properties) {
            if (property.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public Object getPrimitiveProperty(String name) {
        // The result is cast, so a property holding a nested element throws ClassCastException in
        // this stub, while ksoap2 returns an empty string for a property that holds a SoapObject.
        return (SoapPrimitive) getProperty(name);
    }
}

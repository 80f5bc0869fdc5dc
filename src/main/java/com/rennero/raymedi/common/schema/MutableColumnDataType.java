/*
 * Wraps a column type name that toString returns unchanged. buildTypeNameMap reflects over the
 * public constants of java.sql.Types and returns a read-only map from each constant's int value to
 * its field name.
 */
package com.rennero.raymedi.common.schema;

import java.lang.reflect.Field;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class MutableColumnDataType {

    private String typeName = null;

    MutableColumnDataType(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public final String toString() {
        return typeName;
    }

    static {
        buildTypeNameMap();
    }

    public static Map buildTypeNameMap() {
        Map types = new HashMap();
        Field[] fields = Types.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                String name = fields[i].getName();
                // Passing null to get works because the Types constants are static; the cast
                // relies on each public field being an int, which boxes to Integer.
                Integer value = (Integer) fields[i].get(null);
                types.put(value, name);
            } catch (IllegalAccessException e) {
            } catch (SecurityException se) {
            }
        }
        return Collections.unmodifiableMap(types);
    }
}

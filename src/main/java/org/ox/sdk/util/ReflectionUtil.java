package org.ox.sdk.util;

import java.lang.reflect.Field;

public class ReflectionUtil {

    // The value of a field declared in the object's class or one of its superclasses, private ones too
    public static Object getFieldValue(Object object, String name) throws NoSuchFieldException, IllegalAccessException {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}

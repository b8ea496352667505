// Stand-in for the cocos2d-x engine's reflection helper, doing the reflection for real.
package org.cocos2dx.lib;

import java.lang.reflect.InvocationTargetException;

public class Cocos2dxReflectionHelper {
    public static <T> T getConstantValue(final Class aClass, final String constantName) {
        try {
            return (T) aClass.getDeclaredField(constantName).get(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }

    public static <T> T invokeInstanceMethod(final Object instance, final String methodName,
            final Class[] parameterTypes, final Object[] parameters) {
        try {
            return (T) instance.getClass().getMethod(methodName, parameterTypes).invoke(instance, parameters);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return null;
        }
    }
}

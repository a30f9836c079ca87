// Stand-in for com.paulm.jsignal.Signal (the library is not served): a list of listener methods bound by
// name. add(listener, "Name") finds by reflection a method of the listener's class (or a superclass) with
// that name whose parameters accept the signal's parameter types (none for new Signal()); a static method
// is called without its instance. dispatch(args) calls every bound method with the arguments, in the order
// they were added; removeAll() drops them all.
package com.paulm.jsignal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Signal {

    private final Class<?>[] m_arrParamTypes;
    private final List<Binding> m_arrBindings = new CopyOnWriteArrayList<Binding>();

    public Signal() {
        this(new Class<?>[0]);
    }

    public Signal(Class<?>... arrParamTypes) {
        m_arrParamTypes = arrParamTypes == null ? new Class<?>[0] : arrParamTypes.clone();
    }

    /**
     * Binds oListener's method strMethodName. Binding the same method of the same listener again
     * is ignored, so it is still called once per dispatch.
     */
    public void add(Object oListener, String strMethodName) throws SignalException {
        if (oListener == null || strMethodName == null) {
            throw new SignalException("No listener or method name given");
        }
        Method oMethod = findMethod(oListener.getClass(), strMethodName);
        if (oMethod == null) {
            throw new SignalException("No method " + strMethodName + Arrays.toString(m_arrParamTypes)
                    + " in " + oListener.getClass().getName());
        }
        for (Binding oBinding : m_arrBindings) {
            if (oBinding.oListener == oListener && oBinding.oMethod.equals(oMethod)) {
                return;
            }
        }
        m_arrBindings.add(new Binding(oListener, oMethod));
    }

    /**
     * Calls the bound methods in turn. A method that throws stops the dispatch with a
     * SignalException carrying the cause.
     */
    public void dispatch(Object... arrArgs) throws SignalException {
        Object[] arrCallArgs = arrArgs == null ? new Object[0] : arrArgs;
        for (Binding oBinding : m_arrBindings) {
            Object oTarget = Modifier.isStatic(oBinding.oMethod.getModifiers()) ? null : oBinding.oListener;
            try {
                oBinding.oMethod.invoke(oTarget, arrCallArgs);
            } catch (InvocationTargetException e) {
                throw new SignalException("Listener " + oBinding.oMethod.getName() + " failed", e.getCause());
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new SignalException("Cannot call " + oBinding.oMethod.getName(), e);
            }
        }
    }

    public void removeAll() {
        m_arrBindings.clear();
    }

    private Method findMethod(Class<?> oClass, String strMethodName) {
        for (Class<?> c = oClass; c != null; c = c.getSuperclass()) {
            for (Method oMethod : c.getDeclaredMethods()) {
                if (oMethod.getName().equals(strMethodName) && accepts(oMethod.getParameterTypes())) {
                    oMethod.setAccessible(true);
                    return oMethod;
                }
            }
        }
        return null;
    }

    private boolean accepts(Class<?>[] arrMethodTypes) {
        if (arrMethodTypes.length != m_arrParamTypes.length) {
            return false;
        }
        for (int i = 0; i < arrMethodTypes.length; i++) {
            if (!box(arrMethodTypes[i]).isAssignableFrom(box(m_arrParamTypes[i]))) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> oType) {
        if (!oType.isPrimitive()) return oType;
        if (oType == int.class) return Integer.class;
        if (oType == long.class) return Long.class;
        if (oType == boolean.class) return Boolean.class;
        if (oType == float.class) return Float.class;
        if (oType == double.class) return Double.class;
        if (oType == short.class) return Short.class;
        if (oType == byte.class) return Byte.class;
        if (oType == char.class) return Character.class;
        return Void.class;
    }

    private static class Binding {
        final Object oListener;
        final Method oMethod;

        Binding(Object oListener, Method oMethod) {
            this.oListener = oListener;
            this.oMethod = oMethod;
        }
    }
}

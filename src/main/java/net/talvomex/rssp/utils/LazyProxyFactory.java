/*
 * Builds a dynamic proxy for the given interfaces that creates its target only on the first method
 * call. After that it forwards each call to the cached target. The handler unwraps reflective
 * exceptions so that callers see the target's own exceptions.
 */
package net.talvomex.rssp.utils;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class LazyProxyFactory {
    public static Object createProxy(LazyProxiedObjectGetter getter, Class<?>[] interfaces) {
        // The context class loader must be able to see every interface passed in.
        return Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), interfaces, new LazyHandler(getter));
    }

    private static class LazyHandler implements InvocationHandler, Serializable {
        private Object obj;

        private LazyProxiedObjectGetter getter;

        private LazyHandler(LazyProxiedObjectGetter getter) {
            this.getter = getter;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // The first-call check is not synchronized, so concurrent first calls may each run
                // the getter.
                if (obj == null) {
                    try {
                        obj = getter.get();
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        // Checked exceptions from the getter are wrapped in the unchecked
                        // LazyProxyGetterException. Runtime exceptions and Errors pass through
                        // unchanged.
                        throw new LazyProxyGetterException(e);
                    }
                }

                return method.invoke(obj, args);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e); // shouldn't happen
            } catch (InvocationTargetException e) {
                // Rethrowing the target exception keeps the target's original exception type for
                // the caller.
                throw e.getTargetException();
            }
        }
    }
}

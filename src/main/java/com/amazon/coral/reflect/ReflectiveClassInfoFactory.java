/*
 * Scans a class's public methods once and sorts its instance accessors into a getter map and a
 * setter map, each keyed by the lower-cased member name. It then returns a ClassInfo whose lookups
 * lower-case the asked name the same way and read from those two maps, which are not changed after
 * the scan.
 */
package com.amazon.coral.reflect;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the bean accessors of a class through reflection: {@code getX()} or {@code isX()} and
 * {@code setX(value)} for member {@code x} (member names match without regard to case).
 */
public class ReflectiveClassInfoFactory implements ClassInfoFactory {

    @Override
    public ClassInfo newClassInfo(Class<?> clazz) {
        final Map<String, Invoker> getters = new HashMap<>();
        final Map<String, Invoker> setters = new HashMap<>();
        for (Method m : clazz.getMethods()) {
            // Static methods and Object's own methods are skipped, so getClass never yields a
            // "class" getter.
            if (Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) {
                continue;
            }
            String name = m.getName();
            int params = m.getParameterCount();
            if (params == 0 && name.startsWith("get") && name.length() > 3) {
                // Plain put lets a getX replace an isX for the same member, and the isX branch
                // uses putIfAbsent, so getActive beats isActive for "active" in either order.
                getters.put(key(name.substring(3)), new MethodInvoker(m));
            } else if (params == 0 && name.startsWith("is") && name.length() > 2) {
                getters.putIfAbsent(key(name.substring(2)), new MethodInvoker(m));
            } else if (params == 1 && name.startsWith("set") && name.length() > 3) {
                // For overloaded one-parameter setX methods, whichever getMethods returns last is
                // kept.
                setters.put(key(name.substring(3)), new MethodInvoker(m));
            }
        }
        return new ClassInfo() {
            @Override
            public Invoker getGetter(String memberName) {
                return getters.get(key(memberName));
            }

            @Override
            public Invoker getSetter(String memberName) {
                return setters.get(key(memberName));
            }
        };
    }

    private static String key(String memberName) {
        // Locale.ROOT makes the key the same under any default locale, e.g. "Title" and "TITLE"
        // both give "title".
        return memberName.toLowerCase(Locale.ROOT);
    }
}

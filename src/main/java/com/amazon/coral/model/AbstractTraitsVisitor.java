package com.amazon.coral.model;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AbstractTraitsVisitor implements TraitsVisitor {

    // This works, but for best performance you should really implement
    // your own instance of this class rather than use it directly.
// Additional Ideas on how to get even more performance:
// * On the first time an trait type is encounterd, create and cache a Method.
// * On the frist invocaton invoke the method, after invoking it set it to
//   null if an exception is thrown.  This way we don't throw an exception for every
//   invocation.

    @Override
    public <T extends Traits> void visit(T t) {
        // Dispatches to an "on<SimpleName>" method declared on the concrete visitor class. When
        // none matches, it falls back to defaultOnTrait.
        Method onTraitMethod = getOnTraitMethod(t);
        if (onTraitMethod == null) {
            defaultOnTrait(t);
        } else {
            try {
                // Needed so private or package-level handler methods in a subclass can be invoked.
                onTraitMethod.setAccessible(true);
                onTraitMethod.invoke(this, t);
            } catch (InvocationTargetException e) {
                // An exception thrown by the handler reaches the caller wrapped again in a
                // RuntimeException.
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
    
// Warning Danger!  This code reflects on the trait and visitor for every
// single trait visited!
// It works, but for best performance you should probably subclass this class and write
// your own onVisit implementation or apply java bytecode packaging techniques to
// rewrite the bytecode with an access$ method per trait visited.
    private Method getOnTraitMethod(Traits t) {
        // Walks the trait's class chain up to Object first, so the most specific class name wins.
        // Interfaces are tried only afterwards, and only those declared directly on the trait's
        // own class.
        Class clazz = t.getClass();
        while (!clazz.equals(Object.class)) {
            try {
                // getDeclaredMethod searches only the runtime visitor class, not its superclasses,
                // and the parameter type must match exactly.
                return getClass().getDeclaredMethod("on" + clazz.getSimpleName(), clazz);
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            }
        }
        Class[] interfaces = t.getClass().getInterfaces();
        for (Class iface : interfaces) {
            try {
                return getClass().getDeclaredMethod("on" + iface.getSimpleName(), iface);
            } catch (NoSuchMethodException e) {
                // try the next interface
            }
        }
        return null;
    }
    
    public void defaultOnTrait(Traits t) {
        // by default it does nothing, this is by design
    }
}

package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.TraitProperty;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * Creates traits through the public constructor marked {@code @ValidTrait} or
 * {@code @ValidTraitOr}, whose parameters are (type, target, namespace, source) followed by
 * {@code @TraitProperty} parameters. Property values are given as strings and converted to the
 * parameter types; an absent property gives null, or the default of a primitive.
 */
public final class TraitConstructor {

    private final Class<? extends Traits> type;
    private final Constructor<?> constructor;
    private final ValidTrait[] validSets;

    public TraitConstructor(final Class<? extends Traits> type) {
        for (final Constructor<?> c : type.getConstructors()) {
            final ValidTraitOr or = c.getAnnotation(ValidTraitOr.class);
            final ValidTrait one = c.getAnnotation(ValidTrait.class);
            if (or != null || one != null) {
                this.type = type;
                this.constructor = c;
                this.validSets = (or != null) ? or.value() : new ValidTrait[] { one };
                return;
            }
        }
        throw new IllegalArgumentException(type + " has no @ValidTrait constructor");
    }

    /**
     * @param properties property values by property name; the key set must equal one of the
     *            required sets
     */
    public Traits newInstance(final Model.Id target, final String namespace, final String source,
                              final Map<String, String> properties) {
        if (Arrays.stream(validSets).noneMatch(
                v -> properties.keySet().equals(new HashSet<>(Arrays.asList(v.requires()))))) {
            throw new ModelIndexFactoryException("Properties " + properties.keySet() + " of " + type.getName()
                    + " match none of its required sets @" + source);
        }
        final Parameter[] parameters = constructor.getParameters();
        final Object[] args = new Object[parameters.length];
        args[0] = type;
        args[1] = target;
        args[2] = namespace;
        args[3] = source;
        try {
            for (int i = 4; i < parameters.length; i++) {
                final String name = parameters[i].getAnnotation(TraitProperty.class).name();
                args[i] = convert(parameters[i].getType(), properties.get(name));
            }
            return (Traits) constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new ModelIndexFactoryException("Invalid " + type.getName() + " @" + source + ": "
                    + e.getCause().getMessage(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Strings stay as they are; other types, enums included, go through their static
     * valueOf(String), or else a (String) constructor.
     */
    private static Object convert(final Class<?> type, final String value)
            throws ReflectiveOperationException {
        final Object initial = type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
        if (value == null) {
            return initial;
        }
        final Class<?> boxed = (initial != null) ? initial.getClass() : type;
        if (boxed == String.class) {
            return value;
        }
        try {
            return boxed.getMethod("valueOf", String.class).invoke(null, value);
        } catch (NoSuchMethodException e) {
            return boxed.getConstructor(String.class).newInstance(value);
        }
    }
}

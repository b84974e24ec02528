/*
 * Validates a bean against its model by looking the model up from the bean's class, checking that
 * model's traits on the bean, and then walking structure members, list elements and map values,
 * each against its own model. The recursive check applies traits first and descends only while
 * depth is below maxDepth, so traits are checked at every level reached but the walk stops there.
 * Members are read through public getters by reflection, and a null member fails only when it
 * carries RequiredTraits. Every failure is an IllegalArgumentException whose message carries a
 * path built from the root model name, such as "Order.items[2].sku".
 */
package com.amazon.coral.validate;

import com.amazon.coral.model.EnumTraits;
import com.amazon.coral.model.JavaNameTraits;
import com.amazon.coral.model.JavaTraitsIndex;
import com.amazon.coral.model.LengthTraits;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.PatternTraits;
import com.amazon.coral.model.RangeTraits;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.RequiredTraits;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.reflect.DetectedModelIndexFactory;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Makes validators that check a bean against its model, found through {@link JavaTraitsIndex}:
 * required members, ranges, lengths, patterns and enum values, down to a maximum depth of nested
 * structures, lists and maps. A bean whose class has no model passes.
 */
public class DefaultValidatorFactory implements ValidatorFactory {
    /**
     * Model lookups for bean classes and for member targets all go through this index, shared by
     * every validator this factory makes.
     */
    private final JavaTraitsIndex index;
    /**
     * Counts nesting levels below the root bean: 0 checks only the root's own traits, and 1 also
     * reads the root's members and checks them, their traits and their target models' traits,
     * without going further.
     */
    private final int maxDepth;

    public DefaultValidatorFactory(final ModelIndex index, final int maxDepth) {
        this.index = JavaTraitsIndex.getCachedIndex(index);
        this.maxDepth = maxDepth;
    }

    /**
     * Factories over the models found on the class path.
     */
    public static final class Default {
        private Default() {
        }

        public static ValidatorFactory get(final int maxDepth) {
            // Each call detects the models again and builds a new factory over them.
            return new DefaultValidatorFactory(new DetectedModelIndexFactory().newModelIndex(), maxDepth);
        }
    }

    @Override
    public Validator newValidator() {
        // A null object, or one whose class has no model, returns without any check.
        return object -> {
            final Model model = object == null ? null : index.getModel(object.getClass());
            if (model != null) {
                // The root path is the model's own name and the walk starts at depth 0.
                check(model, object, model.getId().getName(), 0);
            }
        };
    }

    private void check(final Model model, final Object value, final String path, final int depth) {
        checkTraits(model, value, path);
        // Traits were checked above even at the limit; this test stops only the descent into
        // members, elements and values.
        if (depth >= maxDepth) {
            return;
        }
        if (model instanceof StructureModel) {
            final StructureModel structure = (StructureModel) model;
            for (final CharSequence name : structure.getMemberNames()) {
                final ReferenceModel member = structure.getMemberModel(name);
                final String memberPath = path + "." + name;
                final Object memberValue = read(value, member, name.toString(), memberPath);
                // A null member is either a required-member failure or skipped, so no range,
                // length, pattern or enum check ever runs on null.
                if (memberValue == null) {
                    if (member.getTraits(RequiredTraits.class) != null) {
                        throw invalid(memberPath, "is required");
                    }
                    continue;
                }
                // The member's reference model can carry its own traits, so they are checked here,
                // and the target model's traits are checked again in the recursive call.
                checkTraits(member, memberValue, memberPath);
                check(index.getModel(member.getTarget()), memberValue, memberPath, depth + 1);
            }
        } else if (model instanceof ListModel) {
            // The element model is looked up once and reused, and the value must be a Collection
            // for the cast below.
            final Model element = index.getModel(((ListModel) model).getMemberModel().getTarget());
            int i = 0;
            for (final Object item : (Collection<?>) value) {
                // Null items are skipped but still advance i, so paths match positions: with a
                // null at 0 and a bad item at 1, the path ends in "[1]".
                if (item != null) {
                    check(element, item, path + "[" + i + "]", depth + 1);
                }
                i++;
            }
        } else if (model instanceof MapModel) {
            final Model element = index.getModel(((MapModel) model).getValueModel().getTarget());
            // Only map values are checked; a key appears in the path through its string form, as
            // in "tags[color]".
            for (final Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (e.getValue() != null) {
                    check(element, e.getValue(), path + "[" + e.getKey() + "]", depth + 1);
                }
            }
        }
    }

    private static void checkTraits(final Model model, final Object value, final String path) {
        final RangeTraits range = model.getTraits(RangeTraits.class);
        // Ranges apply only to Numbers, compared as BigDecimals of their string forms, and a null
        // bound is open: with bounds 1 and 10, the value 12 fails with "Invalid input: Order.count
        // 12 is out of range [1, 10]".
        if (range != null && value instanceof Number) {
            final BigDecimal number = new BigDecimal(value.toString());
            if (range.getMinValue() != null && number.compareTo(new BigDecimal(range.getMinValue())) < 0
                    || range.getMaxValue() != null && number.compareTo(new BigDecimal(range.getMaxValue())) > 0) {
                throw invalid(path, value + " is out of range [" + range.getMinValue() + ", " + range.getMaxValue() + "]");
            }
        }
        final LengthTraits length = model.getTraits(LengthTraits.class);
        if (length != null) {
            final int size = size(value);
            // Either length bound may be null, which leaves that side open.
            if (length.getMinLength() != null && size < length.getMinLength()
                    || length.getMaxLength() != null && size > length.getMaxLength()) {
                throw invalid(path, "has length " + size + ", outside [" + length.getMinLength() + ", "
                        + length.getMaxLength() + "]");
            }
        }
        final PatternTraits pattern = model.getTraits(PatternTraits.class);
        // Pattern.matches needs the regex to match the whole string form, not just part of it.
        if (pattern != null && !Pattern.matches(pattern.getRegex(), value.toString())) {
            throw invalid(path, "'" + value + "' does not match " + pattern.getRegex());
        }
        final EnumTraits enums = model.getTraits(EnumTraits.class);
        if (enums != null) {
            // The string form of the value must equal one of the allowed values exactly; returning
            // here is safe because the enum check is the last one, and an empty list of values
            // always fails.
            for (final String allowed : enums.getEnumValues()) {
                if (allowed.equals(value.toString())) {
                    return;
                }
            }
            throw invalid(path, "'" + value + "' is not one of " + enums.getEnumValues());
        }
    }

    private static int size(final Object value) {
        // Strings count chars, collections and maps count entries, and a ByteBuffer counts the
        // bytes between its position and limit.
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length();
        } else if (value instanceof Collection) {
            return ((Collection<?>) value).size();
        } else if (value instanceof Map) {
            return ((Map<?, ?>) value).size();
        } else if (value instanceof ByteBuffer) {
            return ((ByteBuffer) value).remaining();
        }
        // Anything else is treated as an array; Array.getLength throws IllegalArgumentException
        // for a non-array.
        return Array.getLength(value);
    }

    /**
     * Reads a member through its getter, named after the member's java name when it has one.
     */
    private static Object read(final Object bean, final ReferenceModel member, final String name, final String path) {
        final JavaNameTraits javaName = member.getTraits(JavaNameTraits.class);
        final String property = javaName == null ? name : javaName.getName();
        // The first letter is raised to upper case, so a member "active" is tried as getActive and
        // then as isActive.
        final String suffix = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (final String getter : new String[] {"get" + suffix, "is" + suffix}) {
            try {
                // getMethod finds only public methods, inherited ones included.
                return bean.getClass().getMethod(getter).invoke(bean);
            } catch (NoSuchMethodException e) {
                // try the next form
            } catch (ReflectiveOperationException e) {
                // Any other reflective failure, such as an exception thrown by the getter itself,
                // stops the search at once rather than trying the next form.
                throw new IllegalStateException("Cannot read " + path, e);
            }
        }
        // Reached only when neither the get nor the is form exists.
        throw new IllegalStateException("No getter for " + path + " in " + bean.getClass().getName());
    }

    private static IllegalArgumentException invalid(final String path, final String problem) {
        return new IllegalArgumentException("Invalid input: " + path + " " + problem);
    }
}

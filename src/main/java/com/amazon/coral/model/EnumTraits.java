package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.validation.EnumTraitsValidator;
import com.amazon.coral.model.xml.EnumTraitsBuilder;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Inside string shapes, the enum trait can be used to describe a list
 * of values that are allowed for the string in an enum.
 */
@Trait(name = "enum", targets = StringModel.class)
@UseTraitsBuilder(EnumTraitsBuilder.class)
@UseTraitValidator(EnumTraitsValidator.class)
public class EnumTraits extends AbstractTraits {

    /**
     * <p>String enums</p>
     * <p>
     *   The trait's value must be a sequence of values.
     * </p>
     */
    private final List<String> enumValues;

    /**
     * <p>Enums with names</p>
     * <p>
     *   A list of entries pairing the raw string values to pass over the wire
     *   with their field names.
     * </p>
     */
    private final List<EnumEntry> enumEntries;

    /**
     * Builds an unattached trait: no target id, empty namespace, source "N/A".
     */
    public EnumTraits(
            final List<String> values,
            final List<EnumEntry> entries) {
        this(EnumTraits.class, Model.Id.NONE, "", "N/A", values, entries);
    }

    public EnumTraits(
            final Class<? extends Traits> type,
            final Model.Id target,
            final String namespace,
            final String source,
            final List<String> enumValues,
            final List<EnumEntry> enumEntries) {
        super(type, target, namespace, source);
        // These are read-only views of the caller's lists, not copies. A null list throws
        // NullPointerException.
        this.enumValues = Collections.unmodifiableList(enumValues);
        this.enumEntries = Collections.unmodifiableList(enumEntries);
    }

    /**
     * Drops both order and duplicates, for the set comparison in equals.
     */
    private static Set<String> toSet(Iterable<String> it) {
        final HashSet<String> set = new HashSet<>();
        for (String s : it) {
            set.add(s);
        }
        return set;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EnumTraits)) {
            return false;
        }
        // Values are compared as sets, so ["A","B"] equals ["B","A","A"]. enumEntries is never
        // compared.
        if (!toSet(getEnumValues()).equals(toSet(((EnumTraits) o).getEnumValues()))) {
            return false;
        }
        return super.equals(o);
    }

    public Iterable<String> getEnumValues() {
        return enumValues;
    }

    public Iterable<EnumEntry> getEnumEntries() {
        return enumEntries;
    }

    public static class EnumEntry implements Serializable {
        public final String value;
        public final String field;

        /**
         * value is required and field may be null.
         */
        public EnumEntry(final String value, final String field) {
            if (value == null) {
                throw new IllegalArgumentException();
            }
            this.value = value;
            this.field = field;
        }
    }
}

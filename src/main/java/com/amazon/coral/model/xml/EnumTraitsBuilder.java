/*
 * Builds enum traits for the model named by the target attribute, turning each enumvalue child
 * into both a plain value and a value-name entry.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.EnumTraits;
import com.amazon.coral.model.ModelIndexFactoryException;
import com.amazon.coral.model.Traits;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates an {@link EnumTraits} from {@code <enumValue value="v" [name="n"]/>} children; every
 * value is both in the values and in the entries.
 */
public class EnumTraitsBuilder implements TraitsBuilder {

    @Override
    public Traits build(final Definition root, final Definition d) {
        // The two lists stay parallel and follow the children's order; duplicate values are kept
        // in both.
        final List<String> values = new ArrayList<>();
        final List<EnumTraits.EnumEntry> entries = new ArrayList<>();
        for (final Definition child : d.getChildren()) {
            // A child with any other name rejects the whole element.
            if (!"enumvalue".equals(child.getName())) {
                throw new ModelIndexFactoryException(
                    "Unsupported enum trait element '" + child.getName() + "' @" + child.getSource());
            }
            final String value = child.expectAttribute("value");
            values.add(value);
            // The name attribute is optional, so an entry may carry only its value.
            entries.add(new EnumTraits.EnumEntry(value, child.getAttribute("name")));
        }
        return new EnumTraits(EnumTraits.class, Helper.createId(root, d, d.expectAttribute("target")), "",
            d.getSource(), values, entries);
    }
}

/*
 * Builds BSF error traits from a bsferror element, attached to the model named by its target
 * attribute, with the error chosen by a type child.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.BsfErrorTraits;
import com.amazon.coral.model.ModelIndexFactoryException;
import com.amazon.coral.model.Traits;

/**
 * Creates a {@link BsfErrorTraits} from {@code <bsferror target="X"><type value="BadArgs"/></bsferror>}.
 */
public class BsfErrorTraitsBuilder implements TraitsBuilder {

    @Override
    public Traits build(final Definition root, final Definition d) {
        // The error stays null when no type child is given; with several type children, the last
        // one wins.
        BsfErrorTraits.Error error = null;
        for (final Definition child : d.getChildren()) {
            if (!"type".equals(child.getName())) {
                throw new ModelIndexFactoryException(
                    "Unsupported bsferror trait element '" + child.getName() + "' @" + child.getSource());
            }
            // valueOf needs the exact constant name and throws IllegalArgumentException for any
            // other value.
            error = BsfErrorTraits.Error.valueOf(child.expectAttribute("value"));
        }
        return new BsfErrorTraits(BsfErrorTraits.class, Helper.createId(root, d, d.expectAttribute("target")), "",
            d.getSource(), error);
    }
}

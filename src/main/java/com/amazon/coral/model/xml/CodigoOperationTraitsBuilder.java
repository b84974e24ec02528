/*
 * Builds operation traits for the model named by the target attribute, reading an optional output
 * part name and an optional message exchange pattern from child elements.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.CodigoOperationTraits;
import com.amazon.coral.model.ModelIndexFactoryException;
import com.amazon.coral.model.Traits;

/**
 * Creates a {@link CodigoOperationTraits} from optional {@code <outputpartname value="p"/>} and
 * {@code <mep value="ONE_WAY|REQUEST_RESPONSE"/>} children.
 */
public class CodigoOperationTraitsBuilder implements TraitsBuilder {

    @Override
    public Traits build(final Definition root, final Definition d) {
        // Each setting stays null when its child is absent; if a child repeats, the later one
        // overwrites the earlier.
        String outputPartName = null;
        CodigoOperationTraits.OperationMEP mep = null;
        for (final Definition child : d.getChildren()) {
            switch (child.getName()) {
            case "outputpartname":
                outputPartName = child.expectAttribute("value");
                break;
            case "mep":
                // valueOf accepts only an exact constant name such as ONE_WAY and throws
                // IllegalArgumentException for anything else.
                mep = CodigoOperationTraits.OperationMEP.valueOf(child.expectAttribute("value"));
                break;
            default:
                // Any other child fails the whole element, and the message carries that child's
                // source position.
                throw new ModelIndexFactoryException(
                    "Unsupported codigooperation trait element '" + child.getName() + "' @" + child.getSource());
            }
        }
        return new CodigoOperationTraits(CodigoOperationTraits.class,
            Helper.createId(root, d, d.expectAttribute("target")), "", d.getSource(), outputPartName, mep);
    }
}

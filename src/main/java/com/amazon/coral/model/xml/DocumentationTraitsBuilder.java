package com.amazon.coral.model.xml;

import com.amazon.coral.model.DocumentationTraits;
import com.amazon.coral.model.Traits;

/**
 * Creates a {@link DocumentationTraits} from the text of a documentation element, inline markup
 * included.
 */
public class DocumentationTraitsBuilder implements TraitsBuilder {

    @Override
    public Traits build(final Definition root, final Definition d) {
        return new DocumentationTraits(DocumentationTraits.class,
            Helper.createId(root, d, d.expectAttribute("target")), "", d.getSource(), d.getText());
    }
}

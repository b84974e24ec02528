package com.amazon.coral.model.validation;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.XmlNameTraits;

import java.util.regex.Pattern;

/**
 * Checks that every {@link XmlNameTraits} carries a valid XML NCName (a name without colon).
 */
public final class XmlNameTraitsValidator extends MultiplexingValidator {
    /**
     * The NameStartChar ranges of XML 1.0 (fifth edition), without ':'.
     */
    private static final String NAME_START = "A-Z_a-z\\u00C0-\\u00D6\\u00D8-\\u00F6\\u00F8-\\u02FF"
            + "\\u0370-\\u037D\\u037F-\\u1FFF\\u200C-\\u200D\\u2070-\\u218F\\u2C00-\\u2FEF"
            + "\\u3001-\\uD7FF\\uF900-\\uFDCF\\uFDF0-\\uFFFD\\x{10000}-\\x{EFFFF}";
    private static final Pattern NCNAME = Pattern.compile("[" + NAME_START + "]["
            + NAME_START + "\\-.0-9\\u00B7\\u0300-\\u036F\\u203F-\\u2040]*");

    /**
     * False for null and the empty string.
     */
    static boolean isValidNCName(final String name) {
        return name != null && NCNAME.matcher(name).matches();
    }

    @Override
    protected void validate(final Model model) {
        final XmlNameTraits traits = model.getTraits(XmlNameTraits.class);
        if (traits != null && !isValidNCName(traits.getXmlName())) {
            throw new ModelValidationException(
                    "Unsupported XML name: '" + traits.getXmlName() + "' for model " + model);
        }
    }
}

package com.amazon.coral.model.validation;

import com.amazon.coral.model.PatternTraits;
import com.amazon.coral.model.StringModel;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * It validates PatternTraits at the TraitInfo level. It ensures that the regex
 * string can be compiled and attached to the known model type.
 */
public final class PatternTraitsValidator extends TraitsAttachmentRestrictionValidator {

    public PatternTraitsValidator() {
        super(PatternTraits.class);
    }

    @Override
    public void onStringModel(final StringModel m) {
        PatternTraits traits = m.getTraits(PatternTraits.class);
        if (traits == null) {
            return;
        }
        // Escapes are decoded before compiling, and the error message shows this decoded form.
        String regex = unescape(traits.getRegex());
        try {
            Pattern.compile(regex);
        } catch (PatternSyntaxException exception) {
            throw new ModelValidationException("Pattern traits error: Invalid/Unsupported regular expression: " + regex + " for model: " + m);
        }
    }
    
    String unescape(final String regex) {
        final StringBuilder sb = new StringBuilder();
        final int length = regex.length();
        for (int i = 0; i < length; ++i) {
            // 2 indicates first elements of "\\u"
            if (i < length - 5 && regex.charAt(i) == '\\' && regex.charAt(i + 1) == 'u') {
                int hexValue = 0;
                for (int k = 0; k < 4; ++k) {
                    hexValue *= 0x10;
                    final char ch = regex.charAt(2 + i + k);
                    if ('0' <= ch && ch <= '9') {
                        hexValue += (ch - '0');
                    } else if ('a' <= ch && ch <= 'f') {
                        hexValue += (0xa + (ch - 'a'));
                    } else if ('A' <= ch && ch <= 'F') {
                        hexValue += (0xa + (ch - 'A'));
                    } else {
                        throw new ModelValidationException(
                            "Pattern traits error: Invalid unicode escape in expression: " + regex + " at " + i);
                    }
                }
                sb.append((char) hexValue);
                // Together with the loop's ++i, this consumes all six characters of the escape.
                i += 5;
            } else if (i < length - 1 && regex.charAt(i) == '\\') {
                switch (regex.charAt((i + 1))) {
                case 'f':
                    sb.append("\f");
                    break;
                case 'n':
                    sb.append("\n");
                    break;
                case 'r':
                    sb.append("\r");
                    break;
                case 't':
                    sb.append("\t");
                    break;
                // Other escapes such as \d keep their backslash, so their regex meaning survives.
                default:
                    sb.append('\\');
                    sb.append(regex.charAt((i + 1)));
                }
                // Skips the escaped character, which has already been emitted.
                ++i;
            } else {
                sb.append(regex.charAt(i));
            }
        }
        return sb.toString();
    }
}

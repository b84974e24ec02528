package com.amazon.coral.service.http;

import java.util.ArrayList;
import java.util.List;

/**
 * HTTP header names mapped to one or more values each.
 */
public interface HttpHeaders {

    /**
     * @return the first value stored for the header, or {@code null} if it has none
     */
    CharSequence getValue(CharSequence header);

    /**
     * @return the values stored for the header in insertion order, or {@code null} if it has none
     */
    Iterable<CharSequence> getValues(CharSequence header);

    void addValue(CharSequence header, CharSequence... values);

    Iterable<CharSequence> getHeaderNames();

    /**
     * @return the header's values split on commas and trimmed, without empty parts, or
     *         {@code null} if the header has no values
     */
    default Iterable<CharSequence> getSeparatedValues(CharSequence header) {
        Iterable<CharSequence> values = getValues(header);
        if (values == null) {
            return null;
        }
        List<CharSequence> parts = new ArrayList<CharSequence>();
        for (CharSequence value : values) {
            for (String part : value.toString().split(",")) {
                if (!part.trim().isEmpty()) {
                    parts.add(part.trim());
                }
            }
        }
        return parts;
    }
}

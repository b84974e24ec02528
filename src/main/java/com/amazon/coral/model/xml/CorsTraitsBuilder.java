/*
 * Reads a CORS trait element into a CorsTraits. The required target attribute becomes an id
 * resolved against the root definition's assembly. Each child element, matched by name without
 * regard to case, overrides one setting: origin, max age, or a comma-separated list of allowed or
 * exposed headers. Settings with no child keep their defaults: an empty origin, 300, and empty
 * header sets. Any other child name aborts with a ModelIndexFactoryException.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.CorsTraits;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndexFactoryException;
import com.amazon.coral.model.Traits;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Creates a {@link CorsTraits} from XML.
 */
public class CorsTraitsBuilder implements TraitsBuilder {
    @Override
    public Traits build(final Definition root, final Definition d) {

        final Model.Id target = Helper.createId(root, d, d.expectAttribute("target"));
        final String source = d.getSource();

        String origin = "";
        int maxAge = 300;

        Set<String> additionalAllowedHeaders = new LinkedHashSet<>();
        Set<String> additionalExposedHeaders = new LinkedHashSet<>();

        for (final Definition child : d.getChildren()) {
            final String name = child.getName();

            switch (name.toLowerCase()) {
            case "origin":
                // By Definition's contract, getAttribute returns null when the attribute is
                // absent, so a value-less origin element sets origin to null.
                origin = child.getAttribute("value");
                break;
            case "maxage":
                // Integer.parseInt throws NumberFormatException for a missing or non-numeric value
                // such as "5m".
                maxAge = Integer.parseInt(child.getAttribute("value"));
                break;
            case "additionalallowedheaders":
                // A repeated element replaces the earlier set rather than merging with it.
                additionalAllowedHeaders = collectHeadersIntoSet(child.getAttribute("value"));
                break;
            case "additionalexposedheaders":
                additionalExposedHeaders = collectHeadersIntoSet(child.getAttribute("value"));
                break;
            default:
                throw new ModelIndexFactoryException(String.format(
                    "Unsupported cors trait element '%s'  @%s", name, source));
            }
        }

        return new CorsTraits(target, source, origin, maxAge, additionalAllowedHeaders, additionalExposedHeaders);
    }

    /**
     * Splits on commas, trims each piece and drops blanks. For example, " X-A, ,X-B,X-A" gives
     * [X-A, X-B]: the repeat collapses into its first position.
     */
    private Set<String> collectHeadersIntoSet(final String headers) {
        // Exploit that we are building off a LinkedHashSet to preserve
        // insert order.
        return Arrays.stream(headers.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}

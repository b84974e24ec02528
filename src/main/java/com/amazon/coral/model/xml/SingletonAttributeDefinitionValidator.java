/*
 * Checks that a definition's attributes are exactly one attribute with the configured name plus
 * any "comment" attributes. Each failure gets its own exception: no attributes, an unsupported
 * attribute, no match, or repeated matches.
 */
package com.amazon.coral.model.xml;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

/**
 * Validates that a definition carries exactly one occurrence of the expected attribute, besides an optional comment.
 */
final class SingletonAttributeDefinitionValidator implements DefinitionVisitor {

    private final String expectedName;

    SingletonAttributeDefinitionValidator(final String attribute) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(attribute), "should not get null/empty string");
        this.expectedName = attribute;
    }

    @Override
    public void visit(Definition d) {
        Preconditions.checkArgument(d != null, "should not get null argument");
        validateNotEmpty(d);
        validateOnlyOne(d);
    }

    /**
     * Rejects a null or empty attribute set; validateOnlyOne iterates the attributes without a
     * null check, so visit must run this first.
     */
    void validateNotEmpty(final Definition d) {
        Iterable<String> attributes = d.getAttributes();
        if ((attributes != null) && (!Iterables.isEmpty(attributes))) {
            return;
        }
        throw new DefinitionMissingAttributeException(this.expectedName, d);
    }

    /**
     * The name match is case-sensitive, but "comment" is matched ignoring case; expecting "value",
     * {"value","Comment"} passes, {"comment"} throws NoMatchingTraitPropertyException, and
     * {"value","x"} throws on "x".
     */
    void validateOnlyOne(final Definition d) {
        Iterable<String> attributes = d.getAttributes();
        int expectedAttributeOccurrences = 0;
        for (String attribute : attributes) {
            if (attribute.equals(this.expectedName)) {
                expectedAttributeOccurrences++;
            } else if (!attribute.equalsIgnoreCase("comment")) {
                throw new DefinitionContainsUnsupportedAttributeException(attribute, d);
            }
        }
        if (expectedAttributeOccurrences == 0) {
            throw new NoMatchingTraitPropertyException(this.expectedName, d);
        } else if (expectedAttributeOccurrences > 1) {
            throw new DuplicateTraitPropertiesException(this.expectedName, d);
        }
    }

}

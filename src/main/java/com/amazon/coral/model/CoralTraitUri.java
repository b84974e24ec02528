package com.amazon.coral.model;

/**
 * The XML namespace URI that stands for a package of trait classes, e.g.
 * {@code urn:coral:traits:com.example.traits}.
 */
public final class CoralTraitUri {

    private static final String PREFIX = "urn:coral:traits:";

    private final String traitPackage;

    private CoralTraitUri(final String traitPackage) {
        this.traitPackage = traitPackage;
    }

    public static CoralTraitUri fromPackage(final String traitPackage) {
        return new CoralTraitUri(traitPackage);
    }

    /**
     * @return the trait URI, or null if uri does not name a trait package
     */
    public static CoralTraitUri fromUri(final String uri) {
        return uri.startsWith(PREFIX) ? new CoralTraitUri(uri.substring(PREFIX.length())) : null;
    }

    public String getPackage() {
        return traitPackage;
    }

    @Override
    public String toString() {
        return PREFIX + traitPackage;
    }
}

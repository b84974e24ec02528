/*
 * Holds one string naming the output directory for a model's generated source, and compares by
 * that string and then by the base fields.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;

/**
 * The directory (within the .zip) where the generated source should be placed
 */
@Trait(
    name = "codigodir",
    targets = Model.class
)
public class CodigoDirTraits extends AbstractTraits {
    /**
     * Ex: "libA9AmazonServiceAws"
     */
    private final String dir;

    /**
     * Creates the traits without a target model.
     */
    public CodigoDirTraits(String dir) {
        // Detached form: this class as type, no target id, an empty namespace and "N/A" as source.
        // CodigoTraitsDefaulter builds its directory defaults this way.
        this(CodigoDirTraits.class, Model.Id.NONE, "", "N/A", dir);
    }

    @ValidTrait(requires = "dir")
    public CodigoDirTraits(
            Class<? extends Traits> type,
            Model.Id target, String namespace, String source,
            @TraitProperty(name = "dir") String dir) {
        super(type, target, namespace, source);
        this.dir = dir;
    }

    @TraitProperty(name = "dir")
    public String getDir() {
        return dir;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CodigoDirTraits)) return false;
        CodigoDirTraits other = (CodigoDirTraits)o;
        // Compared by string content, so traits built from equal directory strings match here; the
        // base check then covers the remaining fields.
        if (!getDir().equals(other.getDir())) return false;
        return super.equals(o);
    }
}

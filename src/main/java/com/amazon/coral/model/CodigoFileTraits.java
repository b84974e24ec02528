/*
 * Holds one string giving the path of the output file for a model's generated source, compared by
 * that string and then by the base fields.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;

/**
 * The file (within the .zip) where the generated source should be placed
 */
@Trait(
    name = "codigofile",
    targets = Model.class
)
public class CodigoFileTraits extends AbstractTraits {
    /**
     * Ex: "libA9AmazonServiceAws/a9.wsdl"
     */
    private final String file;

    /**
     * Creates the traits without a target model.
     */
    public CodigoFileTraits(String file) {
        // Detached form like the other Codigo traits. CodigoTraitsDefaulter passes either a reused
        // location or a path of the form dir + "/" + name + extension.
        this(CodigoFileTraits.class, Model.Id.NONE, "", "N/A", file);
    }

    @ValidTrait(requires = "file")
    public CodigoFileTraits(
            Class<? extends Traits> type,
            Model.Id target, String namespace, String source,
            @TraitProperty(name = "file") String file) {
        super(type, target, namespace, source);
        this.file = file;
    }

    @TraitProperty(name = "file")
    public String getFile() {
        return file;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CodigoFileTraits)) return false;
        CodigoFileTraits other = (CodigoFileTraits)o;
        // String equality on the path is checked before the base fields.
        if (!getFile().equals(other.getFile())) return false;
        return super.equals(o);
    }
}

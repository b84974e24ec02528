package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.CodigoLocationTraitsValidator;

/**
 * Location within the .zip where the generated source will be placed.
 *
 */
@Trait(
    name = "codigolocation",
    targets = Model.class
)
@UseTraitValidator(CodigoLocationTraitsValidator.class)
public class CodigoLocationTraits extends AbstractTraits {
    /**
     * Relative path of where the generated source will be placed.
     * Ex: libA9AmazonServiceAws/a9.wsdl
     */
    private final String location;

    /**
     * Creates the traits without a target model.
     */
    public CodigoLocationTraits(String location) {
        // Model.Id.NONE, an empty namespace and the "N/A" source stand for traits not yet attached
        // to a model.
        this(CodigoLocationTraits.class, Model.Id.NONE, "", "N/A", location);
    }

    @ValidTrait(requires = "location")
    public CodigoLocationTraits(
            Class<? extends Traits> type,
            Model.Id target, String namespace, String source,
            @TraitProperty(name = "location") String location) {
        super(type, target, namespace, source);
        // The value passes through nullToEmpty before it is stored; equals below dereferences the
        // stored value directly.
        this.location = nullToEmpty(location);
    }

    @TraitProperty(name = "location")
    public String getLocation() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CodigoLocationTraits)) return false;
        CodigoLocationTraits other = (CodigoLocationTraits)o;
        // Equal paths are not enough on their own; super.equals must also agree on the rest of the
        // trait.
        if (!getLocation().equals(other.getLocation())) return false;
        return super.equals(o);
    }
}

/*
 * Trait naming one of three Bsf error categories, exposed under the property name "type" and built
 * from model definitions by BsfErrorTraitsBuilder. Equality requires the same category plus the
 * target and type match from AbstractTraits.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.Model.Id;
import com.amazon.coral.model.xml.BsfErrorTraitsBuilder;

@Trait(name = "bsferror", targets = Model.class)
@UseTraitsBuilder(BsfErrorTraitsBuilder.class)
public class BsfErrorTraits extends AbstractTraits {
    
    public static enum Error {
        BadArgs,
        DependencyFailure,
        ServiceFailure,
    }
    
    private final Error error;
    
    public BsfErrorTraits(Error error) {
        this(BsfErrorTraits.class, Id.NONE, "", "N/A", error);
    }
    
    /**
     * Unlike the other string-valued traits, a null error gets no default. The constructor throws
     * IllegalArgumentException after the base fields have been set.
     */
    public BsfErrorTraits(Class<? extends Traits> type, Id target, String namespace,
            String source, Error error) {
        super(type, target, namespace, source);
        if (error == null) {
            throw new IllegalArgumentException("error cannot be null");
        }
        this.error = error;
    }

    @TraitProperty(name = "type")
    public Error getError() {
        return error;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BsfErrorTraits)) {
            return false;
        }
        BsfErrorTraits e = (BsfErrorTraits)o;
        if (!getError().equals(e.getError())) {
            return false;
        }
        return super.equals(o);
    }
}

/*
 * Holds the information for one trait class, computed once in the constructor: a descriptor from
 * ReflectiveTraitDescriptorFactory and a TraitConstructor for the class. The getters return these
 * same instances on every call, so the reflection work is done once per instance.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.ReflectiveTraitDescriptorFactory;
import com.amazon.coral.model.TraitConstructor;
import com.amazon.coral.model.TraitDescriptor;
import com.amazon.coral.model.Traits;

/**
 * Trait information read from a trait class's annotations.
 */
public class ReflectiveTraitInformation implements TraitInformation {

    private final Class<? extends Traits> type;
    private final TraitDescriptor descriptor;
    private final TraitConstructor constructor;

    public ReflectiveTraitInformation(final Class<? extends Traits> type) {
        this.type = type;
        this.descriptor = new ReflectiveTraitDescriptorFactory().create(type);
        this.constructor = new TraitConstructor(type);
    }

    @Override
    public Class<? extends Traits> getType() {
        return type;
    }

    @Override
    public TraitDescriptor getTraitDescriptor() {
        return descriptor;
    }

    @Override
    public TraitConstructor getConstructorFor() {
        return constructor;
    }
}

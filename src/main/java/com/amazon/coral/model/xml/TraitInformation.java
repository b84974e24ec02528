package com.amazon.coral.model.xml;

import com.amazon.coral.model.TraitConstructor;
import com.amazon.coral.model.TraitDescriptor;
import com.amazon.coral.model.Traits;

/**
 * Bundled information necessary to properly register a trait to a trait descriptor.
 * This might normally be one piece of information, but in certain trait models we
 * need multiple pieces of information.
 */
public interface TraitInformation {

    /**
     * The class of the trait described by this information.
     *
     * @return trait class
     */
    Class<? extends Traits> getType();

    /**
     * @return information about the trait described by this information
     */
    TraitDescriptor getTraitDescriptor();

    /**
     * @return constructor used create traits described by this information
     */
    TraitConstructor getConstructorFor();
}

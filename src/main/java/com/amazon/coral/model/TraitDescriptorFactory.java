package com.amazon.coral.model;

/**
 * Makes the descriptor of a trait class.
 */
public interface TraitDescriptorFactory {

    TraitDescriptor create(Class<? extends Traits> type);
}

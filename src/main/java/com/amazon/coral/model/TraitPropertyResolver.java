package com.amazon.coral.model;

import java.util.Map;

/**
 * Finds the properties of a trait class, keyed by property name.
 */
public interface TraitPropertyResolver {

    Map<String, TraitPropertyDescriptor> getPropertiesFor(Class<? extends Traits> type);
}

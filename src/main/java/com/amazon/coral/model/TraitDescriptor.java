package com.amazon.coral.model;

import com.amazon.coral.model.xml.Definition;

import java.util.Collection;

/**
 * Describes one trait class: its XML name, its properties, and how a trait element becomes an
 * instance.
 */
public interface TraitDescriptor {

    /**
     * @return the {@code @Trait} name, in lower case
     */
    String getName();

    /**
     * @return the property with the given name, or null if the trait has none
     */
    TraitPropertyDescriptor getProperty(String name);

    Collection<TraitPropertyDescriptor> getProperties();

    /**
     * Builds the traits that the trait element d of the definition root describes.
     */
    Traits newInstance(Definition root, Definition d);
}

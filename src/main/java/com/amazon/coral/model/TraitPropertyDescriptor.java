package com.amazon.coral.model;

/**
 * Describes one property of a trait class, read through its {@code @TraitProperty} getter.
 */
public interface TraitPropertyDescriptor {

    /**
     * @return the {@code @TraitProperty} name, which is also the XML element name of the property
     */
    String getName();

    /**
     * @return the XML attribute of the property element that holds the value
     */
    String getAttributeName();

    Object getValueFrom(Traits traits);

    /**
     * @return true if a null value is still written out
     */
    boolean emitIfNull();
}

package com.amazon.coral.model;

import com.amazon.coral.model.xml.TraitsBuilder;

/**
 * Chooses the builder that turns trait elements into traits of a class.
 */
public interface TraitsBuilderResolver {

    TraitsBuilder getBuilderFor(Class<? extends Traits> type);
}

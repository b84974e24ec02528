package com.amazon.coral.model.xml;

import com.amazon.coral.model.Traits;

/**
 * Builds traits from a trait element of a definition. One instance serves every element of its
 * trait class.
 */
public interface TraitsBuilder {

    Traits build(Definition root, Definition d);
}

package com.amazon.coral.model;

import java.util.Map;

/**
 * Maps qualified XML trait names to trait descriptors.
 */
public interface TraitsResolver {

    /**
     * @param namespaceMap trait package to XML prefix ("" for no prefix)
     * @return descriptors keyed by "prefix:name", or by "name" for the empty prefix
     */
    Map<String, TraitDescriptor> getTraits(Map<String, String> namespaceMap);
}

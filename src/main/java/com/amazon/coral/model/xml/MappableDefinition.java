package com.amazon.coral.model.xml;

import java.util.Map;

/**
 * A definition visitor that collects what it visits as key-value pairs.
 */
interface MappableDefinition extends DefinitionVisitor {

    Map<String, String> asMap();
}

package com.amazon.coral.model.xml;

/**
 * Visits a definition element.
 */
interface DefinitionVisitor {

    void visit(Definition d);
}

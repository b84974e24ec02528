package com.amazon.coral.model;

/**
 * Visits traits.
 */
public interface TraitsVisitor {

    <T extends Traits> void visit(T traits);
}

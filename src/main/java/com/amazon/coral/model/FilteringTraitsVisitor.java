package com.amazon.coral.model;

/**
 * Passes to its delegate every traits that the filter keeps (answers false for).
 */
public class FilteringTraitsVisitor implements TraitsVisitor {

    private final TraitsFilter filter;
    private final TraitsVisitor delegate;

    public FilteringTraitsVisitor(final TraitsFilter filter, final TraitsVisitor delegate) {
        if (filter == null || delegate == null) {
            throw new IllegalArgumentException();
        }
        this.filter = filter;
        this.delegate = delegate;
    }

    @Override
    public <T extends Traits> void visit(final T traits) {
        if (!filter.filter(traits)) {
            delegate.visit(traits);
        }
    }
}

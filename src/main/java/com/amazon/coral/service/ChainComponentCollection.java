package com.amazon.coral.service;

/**
 * Something, such as an orchestrator, built from a chain of components that it can list.
 */
public interface ChainComponentCollection {

    Iterable<ChainComponent> getChainComponents();
}

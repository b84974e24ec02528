package com.amazon.coral.model.xml;

/**
 * Converts a definition element into a value.
 */
public interface DefinitionConversionStrategy<T> {

    T convert(Definition d);
}

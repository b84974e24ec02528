package com.amazon.coral.model;

/**
 * A model of string values.
 */
public interface StringModel extends SimpleModel {

    /**
     * @return the character encoding of the string
     */
    String getEncoding();
}

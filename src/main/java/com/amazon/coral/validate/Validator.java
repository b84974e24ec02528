package com.amazon.coral.validate;

/**
 * Checks a bean against the constraints of its model.
 */
public interface Validator {

    /**
     * @throws IllegalArgumentException naming the first member that breaks a constraint
     */
    void validate(Object object);
}

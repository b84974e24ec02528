package com.amazon.coral.validate;

/**
 * Makes {@link Validator}s.
 */
public interface ValidatorFactory {
    Validator newValidator();
}

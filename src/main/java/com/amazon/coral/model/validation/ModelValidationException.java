/*
 * Unchecked, so visitor callbacks can throw it without declaring it.
 */
package com.amazon.coral.model.validation;

@SuppressWarnings("serial")
public class ModelValidationException extends RuntimeException {
    public ModelValidationException(String message) {
        super(message);
    }
}

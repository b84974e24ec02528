package com.amazon.coral.annotation;

/**
 * Error categories, the same as the model's bsferror trait.
 */
public enum BsfErrorType {
    BadArgs,
    DependencyFailure,
    ServiceFailure
}

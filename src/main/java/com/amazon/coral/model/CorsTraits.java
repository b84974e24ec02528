package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.CorsTraitsValidator;
import com.amazon.coral.model.xml.CorsTraitsBuilder;

import java.util.Collections;
import java.util.Set;

/**
 * CORS traits for services.
 */
@UseTraitsBuilder(CorsTraitsBuilder.class)
@UseTraitValidator(CorsTraitsValidator.class)
@Trait(name="cors", targets=ServiceModel.class)
public class CorsTraits extends AbstractTraits {
    /**
     * Every CorsTraits instance is created with the empty namespace.
     */
    private static final String TRAIT_NAMESPACE = "";

    private final String origin;
    private final int maxAge;
    private final Set<String> additionalAllowedHeaders;
    private final Set<String> additionalExposedHeaders;

    /**
     *  @param origin CORS origin used to scope APIs.
     * @param maxAge CORS access-control-max-age (e.g. maxAge=60).
     * @param additionalAllowedHeaders CORS header that must be allowed in the response to an
     *                                                HTTP request for the contract/operation/resource.
     * @param additionalExposedHeaders CORS headers that should be exposed in the response.
     */
    public CorsTraits(
            final Model.Id target,
            final String source,
            final String origin,
            final int maxAge,
            final Set<String> additionalAllowedHeaders,
            final Set<String> additionalExposedHeaders) {
        super(CorsTraits.class, target, TRAIT_NAMESPACE, source);

        this.origin = origin;
        this.maxAge = maxAge;
        // unmodifiableSet wraps the caller's set as a read-only view rather than a copy, so later
        // changes to the caller's set still show through. A null set throws NullPointerException
        // here.
        this.additionalAllowedHeaders = Collections.unmodifiableSet(additionalAllowedHeaders);
        this.additionalExposedHeaders = Collections.unmodifiableSet(additionalExposedHeaders);
    }

    @TraitProperty(name = "origin")
    public String getOrigin() {
        return origin;
    }

    @TraitProperty(name ="maxage")
    public int getMaxAge() {
        return maxAge;
    }

    @TraitProperty(name ="additionalallowedheaders")
    public Set<String> getAdditionalAllowedHeaders() {
        return additionalAllowedHeaders;
    }

    @TraitProperty(name ="additionalexposedheaders")
    public Set<String> getAdditionalExposedHeaders() {
        return additionalExposedHeaders;
    }

    /**
     * origin must be non-null or this throws. Header sets are compared with Set.equals, so
     * their order does not matter. The base-class fields are compared last.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if ( ! (o instanceof CorsTraits)) {
            return false;
        }
        final CorsTraits other = (CorsTraits) o;
        if (! getOrigin().equals(other.getOrigin())) {
            return false;
        }
        if (getMaxAge() != other.getMaxAge()) {
            return false;
        }
        if (! getAdditionalAllowedHeaders().equals(other.getAdditionalAllowedHeaders())) {
            return false;
        }
        if (! getAdditionalExposedHeaders().equals(other.getAdditionalExposedHeaders())) {
            return false;
        }
        return super.equals(o);
    }
}

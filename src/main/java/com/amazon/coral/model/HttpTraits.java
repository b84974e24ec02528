/*
 * Holds the http trait for operation models: a verb, a URI and a response code, exposed as the
 * properties verb, uri and httpresponsecode and checked by HttpTraitsValidator. The short
 * constructor delegates with Model.Id.NONE, an empty namespace and "N/A" as source. Equality
 * compares verb, uri and code in that order before the superclass state.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.HttpTraitsValidator;

@Trait(name = "http", targets = OperationModel.class)
@UseTraitValidator(HttpTraitsValidator.class)
public class HttpTraits extends AbstractTraits {
    private final String verb;
    private final String uri;
    private final int httpResponseCode;

    /**
     * The code is a boxed Integer, so callers can pass null to leave it out.
     */
    public HttpTraits(final String verb, final String uri, final Integer httpResponseCode) {
        this(HttpTraits.class, Model.Id.NONE, "", "N/A", verb, uri, httpResponseCode);
    }

    /**
     * Both accepted sets require verb and uri; httpresponsecode appears only in the second, so it
     * is optional.
     */
    @ValidTraitOr({@ValidTrait(requires = {"verb", "uri"}),
            @ValidTrait(requires = {"verb", "uri", "httpresponsecode"})})
    public HttpTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "verb") final String verb,
            @TraitProperty(name = "uri") final String uri,
            @TraitProperty(name = "httpresponsecode") final Integer httpResponseCode) {
        super(type, target, namespace, source);
        this.verb = nullToEmpty(verb);
        this.uri = nullToEmpty(uri);
        // nullToDefault gets 200 as its fallback, and the result is unboxed into the int field, so
        // a definition that gives only verb and uri is meant to report code 200.
        this.httpResponseCode = nullToDefault(httpResponseCode, 200).intValue();
    }

    @TraitProperty(name = "verb")
    public String getVerb() {
        return verb;
    }

    @TraitProperty(name = "uri")
    public String getUri() {
        return uri;
    }

    @TraitProperty(name = "httpresponsecode")
    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HttpTraits)) {
            return false;
        }
        final HttpTraits r = (HttpTraits) o;
        if (!getVerb().equals(r.getVerb())) {
            return false;
        }
        if (!getUri().equals(r.getUri())) {
            return false;
        }
        if (getHttpResponseCode() != r.getHttpResponseCode()) {
            return false;
        }
        return super.equals(o);
    }
}

/*
 * Carries the httperror trait for models: an HTTP response code and a sender-fault flag, exposed
 * as the trait properties httpresponsecode and senderfault. The two shorter constructors both end
 * in the six-argument one, which fills in the fields; the one-argument form supplies Model.Id.NONE
 * as target, an empty namespace and "N/A" as source.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;

@Trait(name = "httperror", targets = Model.class)
public class HttpErrorTraits extends AbstractTraits {
    private final int httpResponseCode;
    private final boolean senderFault;

    public HttpErrorTraits(final int httpResponseCode) {
        this(HttpErrorTraits.class, Model.Id.NONE, "", "N/A", httpResponseCode);
    }

    public HttpErrorTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "httpresponsecode") final int httpResponseCode) {
        // A definition that gives only httpresponsecode arrives here, so senderFault is set to
        // false.
        this(type, target, namespace, source, httpResponseCode, false);
    }

    /**
     * Two property sets are accepted: the code alone, or the code together with senderfault.
     */
    @ValidTraitOr({@ValidTrait(requires = "httpresponsecode"),
            @ValidTrait(requires = { "httpresponsecode",
                    "senderfault" })})
    public HttpErrorTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "httpresponsecode") final int httpResponseCode,
            @TraitProperty(name = "senderfault") final boolean senderFault) {
        super(type, target, namespace, source);
        this.httpResponseCode = httpResponseCode;
        this.senderFault = senderFault;
    }

    @TraitProperty(name = "httpresponsecode")
    public int getHttpResponseCode() {
        return this.httpResponseCode;
    }

    @TraitProperty(name = "senderfault")
    public boolean isSenderFault() {
        return senderFault;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HttpErrorTraits)) {
            return false;
        }
        final HttpErrorTraits r = (HttpErrorTraits) o;
        // Both field checks run before super.equals; for example, codes 400 and 500 return false
        // without consulting the superclass.
        if (r.getHttpResponseCode() != getHttpResponseCode()) {
            return false;
        }
        if (r.isSenderFault() != isSenderFault()) {
            return false;
        }
        return super.equals(o);
    }
}

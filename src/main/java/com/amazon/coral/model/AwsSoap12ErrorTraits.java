/*
 * SOAP 1.2 error trait holding only the inherited code, HTTP status and sender-fault values. It is
 * checked by AwsErrorTraitsValidator and may target any model. The three-argument constructor
 * produces an untargeted instance, as the defaulter uses.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.Model.Id;
import com.amazon.coral.model.validation.AwsErrorTraitsValidator;

@Trait(name = "awssoap12error", targets = Model.class)
@UseTraitValidator(AwsErrorTraitsValidator.class)
public class AwsSoap12ErrorTraits extends AwsErrorTraits {

    public AwsSoap12ErrorTraits(String code, int httpResponseCode, boolean senderFault) {
        this(AwsSoap12ErrorTraits.class, Id.NONE, "", "N/A", code, httpResponseCode,
                senderFault);
    }
    
    /**
     * Both listed property sets demand code and httpresponsecode; senderfault may be left out.
     */
    @ValidTraitOr({
        @ValidTrait(requires = { "code", "httpresponsecode" }),
        @ValidTrait(requires = { "code", "httpresponsecode", "senderfault" })
    })
    public AwsSoap12ErrorTraits(Class<? extends Traits> type, Id target, String namespace,
            String source, @TraitProperty(name = "code") String code,
            @TraitProperty(name = "httpresponsecode") int httpResponseCode,
            @TraitProperty(name = "senderfault") boolean senderFault) {
        super(type, target, namespace, source, code, httpResponseCode, senderFault);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // An instance of any other AwsErrorTraits subclass is rejected here even when its code,
        // status and fault flag are identical.
        if (!(o instanceof AwsSoap12ErrorTraits)) {
            return false;
        }
        return super.equals(o);
    }
}

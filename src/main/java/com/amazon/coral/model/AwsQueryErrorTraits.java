/*
 * Query-protocol error trait that adds an allowAdditionalFields flag to the shared code, HTTP
 * status and sender-fault values. It is checked by AwsErrorTraitsValidator. The short constructor
 * builds an untargeted instance, as AwsTraitsDefaulter does when deriving defaults for exception
 * structures. The full constructor maps each argument to its trait property name.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.Model.Id;
import com.amazon.coral.model.validation.AwsErrorTraitsValidator;

@Trait(name = "awsqueryerror", targets = Model.class)
@UseTraitValidator(AwsErrorTraitsValidator.class)
public class AwsQueryErrorTraits extends AwsErrorTraits {

    private final boolean allowAdditionalFields;

    /**
     * Untargeted form: the type is fixed to this class, the target to Id.NONE, the namespace to
     * empty and the source to "N/A".
     */
    public AwsQueryErrorTraits(String code, int httpResponseCode, boolean senderFault,
            boolean allowAdditionalFields) {
        this(AwsQueryErrorTraits.class, Id.NONE, "", "N/A", code, httpResponseCode, senderFault,
                allowAdditionalFields);
    }
    
    /**
     * code and httpresponsecode appear in all four listed property sets. senderfault and
     * allowadditionalfields may each be present or absent, which gives the four combinations.
     */
    @ValidTraitOr({
        @ValidTrait(requires = { "code", "httpresponsecode" }),
        @ValidTrait(requires = { "code", "httpresponsecode", "senderfault" }),
        @ValidTrait(requires = { "code", "httpresponsecode", "allowadditionalfields" }),
        @ValidTrait(requires = { "code", "httpresponsecode", "senderfault", "allowadditionalfields" })
    })
    public AwsQueryErrorTraits(Class<? extends Traits> type, Id target, String namespace,
            String source, @TraitProperty(name = "code") String code,
            @TraitProperty(name = "httpresponsecode") int httpResponseCode,
            @TraitProperty(name = "senderfault") boolean senderFault,
            @TraitProperty(name = "allowadditionalfields") boolean allowAdditionalFields) {
        super(type, target, namespace, source, code, httpResponseCode, senderFault);
        this.allowAdditionalFields = allowAdditionalFields;
    }

    @TraitProperty(name = "allowadditionalfields")
    public boolean allowAdditionalFields() {
        return allowAdditionalFields;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof AwsQueryErrorTraits)) {
            return false;
        }
        // Equality needs the inherited checks on code, status, fault, target and type to pass and
        // the flag to match. For example, two traits that differ only in allowAdditionalFields are
        // unequal.
        if (super.equals(o)) {
            AwsQueryErrorTraits other = (AwsQueryErrorTraits)o;
            return this.allowAdditionalFields == other.allowAdditionalFields;
        }
        return false;
    }
}

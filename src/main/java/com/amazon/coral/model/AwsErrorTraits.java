/*
 * Shared base for protocol error traits that carry an error code, an HTTP response code and a
 * sender-fault flag, each exposed as a named trait property. Its equals adds these three fields to
 * the target and type check done by AbstractTraits.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.Model.Id;

public abstract class AwsErrorTraits extends AbstractTraits {

    private final int httpResponseCode;
    private final boolean senderFault;
    private final String code;
    
    /**
     * A null code is stored as the empty string. The response code is kept as given, with no range
     * check.
     */
    public AwsErrorTraits(Class<? extends Traits> type, Id target, String namespace,
            String source, String code, int httpResponseCode, boolean senderFault) {
        super(type, target, namespace, source);
        this.code = nullToEmpty(code);
        this.httpResponseCode = httpResponseCode;
        this.senderFault = senderFault;
    }

    @TraitProperty(name = "code")
    public String getCode() {
        return code;
    }
    
    @TraitProperty(name = "senderfault")
    public boolean isSenderFault() {
        return senderFault;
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
        if (!(o instanceof AwsErrorTraits)) {
            return false;
        }
        AwsErrorTraits a = (AwsErrorTraits)o;
        if (a.isSenderFault() != isSenderFault()) {
            return false;
        }
        if (a.getHttpResponseCode() != getHttpResponseCode()) {
            return false;
        }
        // Codes match when they are the same reference or equal strings. A null on exactly one
        // side means unequal, which guards against a subclass getCode that returns null.
        String otherCode = a.getCode();
        String thisCode = getCode();
        if (thisCode != otherCode) {
            if (otherCode == null || thisCode == null) {
                return false;
            }
            if (!otherCode.equals(thisCode)) {
                return false;
            }
        }
        return super.equals(o);
    }
}

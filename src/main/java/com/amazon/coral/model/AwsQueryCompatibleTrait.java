/*
 * Marker trait for service models with no properties beyond the common ones. The no-argument
 * constructor fills in its own class, Id.NONE, an empty namespace and source "N/A".
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.Model.Id;

@Trait(name = "awsquerycompatible", targets = ServiceModel.class)
public final class AwsQueryCompatibleTrait extends AbstractTraits {

    public AwsQueryCompatibleTrait() {
        this(AwsQueryCompatibleTrait.class, Id.NONE, "", "N/A");
    }

    @ValidTrait(requires = {})
    public AwsQueryCompatibleTrait(Class<? extends Traits> type, Id target, String namespace,
            String source) {
        super(type, target, namespace, source);
    }
}

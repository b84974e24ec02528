/*
 * Checks the LengthTraits bounds on list, map, string and blob models, and lets a model without
 * the trait pass. The minimum must be non-negative, a present maximum must be non-negative, and
 * the minimum may not exceed the maximum. Each violation throws ModelValidationException naming
 * the model.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.BlobModel;
import com.amazon.coral.model.LengthTraits;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.StringModel;

public final class LengthTraitsValidator extends TraitsAttachmentRestrictionValidator {
    public LengthTraitsValidator() {
        super(LengthTraits.class);
    }

    @Override
    public void onListModel(ListModel listModel) {
        validate(listModel);
    }

    @Override
    public void onMapModel(MapModel mapModel) {
        validate(mapModel);
    }

    @Override
    public void onStringModel(StringModel stringModel) {
        validate(stringModel);
    }

    @Override
    public void onBlobModel(BlobModel blobModel) {
        validate(blobModel);
    }

    private void validate(Model model) {
        LengthTraits traits = model.getTraits(LengthTraits.class);

        if (traits == null) {
            return;
        }

        Integer minLength = traits.getMinLength();
        // A null maximum skips both maximum checks, so only the minimum is tested.
        Integer maxLength = traits.getMaxLength();

        if (minLength < 0) {
            throw new ModelValidationException("Length traits error: min value cannot be negative for model: " + model);
        }
        if (maxLength != null && maxLength < 0) {
            throw new ModelValidationException("Length traits error: max value cannot be negative for model: " + model);
        }
        // Min(5) with Max(3) throws, while Min(3) with Max(3) passes, because only a strictly
        // greater minimum fails.
        if (maxLength != null && minLength > maxLength) {
            throw new ModelValidationException("Length traits error: min value cannot be greater than max value: Min("
                + minLength + "), Max(" + maxLength + ") for model: " + model);
        }
    }
}

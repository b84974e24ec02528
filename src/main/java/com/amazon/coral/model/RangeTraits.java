/*
 * Range trait holding optional min and max bounds as unparsed strings, checked by
 * RangeTraitsValidator; equality covers both bounds and the base fields.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.RangeTraitsValidator;

import java.util.Objects;

/**
 * Inclusive bounds of a numeric model, kept as text in the model's number syntax. Either bound may
 * be absent.
 */
@Trait(name = "range", targets = {BigDecimalModel.class, BigIntegerModel.class, ByteModel.class,
        DoubleModel.class, FloatModel.class, IntegerModel.class, LongModel.class, ShortModel.class,
        ReferenceModel.class})
@UseTraitValidator(RangeTraitsValidator.class)
public class RangeTraits extends AbstractTraits {
    // Null when the min property was absent; the text is never parsed here.
    private final String minValue;
    private final String maxValue;

    // At least one bound is required: TraitConstructor accepts {min}, {max} or {min, max} and
    // rejects an empty set. For example {min=1} matches the first set and leaves maxValue null.
    @ValidTraitOr({@ValidTrait(requires = "min"), @ValidTrait(requires = "max"),
            @ValidTrait(requires = {"min", "max"})})
    public RangeTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "min") final String minValue,
            @TraitProperty(name = "max") final String maxValue) {
        super(type, target, namespace, source);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @TraitProperty(name = "min")
    public String getMinValue() {
        return minValue;
    }

    @TraitProperty(name = "max")
    public String getMaxValue() {
        return maxValue;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RangeTraits)) {
            return false;
        }
        final RangeTraits r = (RangeTraits) o;
        // Null-safe comparison, so a range with only max "10" equals another with only max "10".
        return Objects.equals(minValue, r.minValue) && Objects.equals(maxValue, r.maxValue)
                && super.equals(o);
    }
}

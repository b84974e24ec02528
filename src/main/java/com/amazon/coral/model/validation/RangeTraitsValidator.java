/*
 * Checks, for each numeric model kind, that the minimum and maximum strings of an attached
 * RangeTraits parse as that kind's Java number type, and throws ModelValidationException on the
 * first one that does not. Every handler follows the same steps: fetch the traits, return when
 * they are absent, parse min and then max, and turn any NumberFormatException into a validation
 * error. The parsed values are thrown away, so only the format is checked, not that min lies below
 * max. The constructor hands RangeTraits.class to the superclass, and each handler overrides one
 * of its per-model callbacks.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.BigDecimalModel;
import com.amazon.coral.model.BigIntegerModel;
import com.amazon.coral.model.ByteModel;
import com.amazon.coral.model.DoubleModel;
import com.amazon.coral.model.FloatModel;
import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.LongModel;
import com.amazon.coral.model.RangeTraits;
import com.amazon.coral.model.ShortModel;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Validates that the RangeTraits are numbers of the correct type (int versus long versus double etc) depending on the data model type
 */
public final class RangeTraitsValidator extends TraitsAttachmentRestrictionValidator {

    public RangeTraitsValidator() {
        super(RangeTraits.class);
    }

    @Override
    public void onBigDecimalModel(BigDecimalModel model) {
        RangeTraits traits = model.getTraits(RangeTraits.class);
        if(traits == null) {
            return;
        }

        // A null bound is not parsed, so a trait with only one bound passes as long as that bound
        // parses.
        String minValue = traits.getMinValue();
        String maxValue = traits.getMaxValue();

        try {
            if(minValue != null) {
                // BigDecimal accepts decimal and exponent forms such as "1.5" or "1E+3"; the
                // object is built only so that a bad string raises the exception.
                new BigDecimal(minValue);
            }

            if(maxValue != null) {
                new BigDecimal(maxValue);
            }
        } catch(NumberFormatException e) {
            // Unlike the primitive handlers, this message and the BigInteger one report only the
            // model, not the offending strings.
            throw new ModelValidationException("Range traits error: Min/Max must be valid BigDecimal values for a BigDecimal model: " + model);
        }
    }

    @Override
    public void onBigIntegerModel(BigIntegerModel model) {
        RangeTraits traits = model.getTraits(RangeTraits.class);
        if(traits == null) {
            return;
        }

        String minValue = traits.getMinValue();
        String maxValue = traits.getMaxValue();

        try {
            if(minValue != null) {
                // Fractional text fails here: "1.5" throws NumberFormatException, while "15"
                // passes.
                new BigInteger(minValue);
            }

            if(maxValue != null) {
                new BigInteger(maxValue);
            }
        } catch(NumberFormatException e) {
            throw new ModelValidationException("Range traits error: Min/Max must be valid BigInteger values for a BigInteger model: " + model);
        }
    }

    @Override
    public void onIntegerModel(IntegerModel model) {
        RangeTraits traits = model.getTraits(RangeTraits.class);
        if(traits == null) {
            return;
        }

        String minValue = traits.getMinValue();
        String maxValue = traits.getMaxValue();

        try {
            if(minValue != null) {
                // parseInt rejects both fractions and overflow: "2147483648" is one past
                // Integer.MAX_VALUE and throws, and "1.0" throws too.
                Integer.parseInt(minValue);
            }

            if(maxValue != null) {
                Integer.parseInt(maxValue);
            }
        } catch(NumberFormatException e) {
            // minValue and maxValue are both in scope here, so the message shows both raw strings
            // even when only one of them failed.
            throw new ModelValidationException("Range traits error: Min/Max must be valid integer values for an Integer model, Min(\"" + minValue + "\"), Max(\"" + maxValue + "\"), for model: " + model);
        }
    }

    @Override
    public void onLongModel(LongModel model) {
        RangeTraits traits = model.getTraits(RangeTraits.class);
        if(traits == null) {
            return;
        }

        String minValue = traits.getMinValue();
        String maxValue = traits.getMaxValue();

        try {
            if(minValue != null) {
                Long.parseLong(minValue);
            }

            if(maxValue != null) {
                Long.parseLong(maxValue);
            }
        } catch(NumberFormatException e) {
            throw new ModelValidationException("Range traits error: Min/Max must be valid long values for a Long model, Min(\"" + minValue + "\"), Max(\"" + maxValue + "\"), for model: " + model);
        }
    }

    @Override
    public void onFloatModel(FloatModel model) {
        RangeTraits traits = model.getTraits(RangeTraits.class);
        if(traits == null) {
            return;
        }

        String minValue = traits.getMinValue();
        String maxValue = traits.getMaxValue();

        try {
            if(minValue != null) {
                // Float.parseFloat also accepts "NaN" and "Infinity", and a value beyond float
                // range such as "1e50" becomes infinity instead of throwing, so such bounds pass
                // this check.
                Float.parseFloat(minValue);
            }

            if(maxValue != null) {
                Float.parseFloat(maxValue);
            }
        } catch(NumberFormatException e) {
            throw new ModelValidationException("Range traits error: Min/Max must be valid float values for a Float model, Min(\"" + minValue + "\"), Max(\"" + maxValue + "\"), for model: " + model);
        }
    }

    @Override
    public void onDoubleModel(DoubleModel model) {
        RangeTraits traits = model.getTraits(RangeTraits.class);
        if(traits == null) {
            return;
        }

        String minValue = traits.getMinValue();
        String maxValue = traits.getMaxValue();

        try {
            if(minValue != null) {
                // As with floats, "NaN" and "Infinity" parse and pass; leading and trailing
                // whitespace is trimmed before parsing, which the integer parsers above do not do.
                Double.parseDouble(minValue);
            }

            if(maxValue != null) {
                Double.parseDouble(maxValue);
            }
        } catch(NumberFormatException e) {
            throw new ModelValidationException("Range traits error: Min/Max must be valid double values for a Double model, Min(\"" + minValue + "\"), Max(\"" + maxValue + "\"), for model: " + model);
        }
    }

    @Override
    public void onShortModel(ShortModel model) {
        RangeTraits traits = model.getTraits(RangeTraits.class);
        if(traits == null) {
            return;
        }

        String minValue = traits.getMinValue();
        String maxValue = traits.getMaxValue();

        try {
            if(minValue != null) {
                // The short range is -32768 to 32767, so a bound of "40000", which would pass the
                // integer check, throws here.
                Short.parseShort(minValue);
            }

            if(maxValue != null) {
                Short.parseShort(maxValue);
            }
        } catch(NumberFormatException e) {
            throw new ModelValidationException("Range traits error: Min/Max must be valid short values for a Short model, Min(\"" + minValue + "\"), Max(\"" + maxValue + "\"), for model: " + model);
        }
    }

    @Override
    public void onByteModel(ByteModel model) {
        RangeTraits traits = model.getTraits(RangeTraits.class);
        if(traits == null) {
            return;
        }

        String minValue = traits.getMinValue();
        String maxValue = traits.getMaxValue();

        try {
            if(minValue != null) {
                // Byte bounds must lie in -128 to 127: "128" throws, while "-128" passes.
                Byte.parseByte(minValue);
            }

            if(maxValue != null) {
                Byte.parseByte(maxValue);
            }
        } catch(NumberFormatException e) {
            throw new ModelValidationException("Range traits error: Min/Max must be valid byte values for a Byte model, Min(\"" + minValue + "\"), Max(\"" + maxValue + "\"), for model: " + model);
        }
    }
}

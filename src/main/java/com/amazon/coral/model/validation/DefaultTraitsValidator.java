/*
 * Checks that a "Default" trait on a structure member is allowed there and that its string value
 * is valid for the member's target type. onStructureMemberReferenceModel rejects union owners,
 * envelope targets and structure targets without the "Document" trait, then resolves the target
 * through the reference index. It works out whether the member would carry an implicit Java zero
 * value and passes that flag, with the trait, to a visitor run on the target. The visitor parses
 * the value and checks range, length, enum and pattern traits, and every failure becomes a
 * ModelValidationException, including NumberFormatException from parsing.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.BigDecimalModel;
import com.amazon.coral.model.BigIntegerModel;
import com.amazon.coral.model.BlobModel;
import com.amazon.coral.model.BooleanModel;
import com.amazon.coral.model.BoxTraits;
import com.amazon.coral.model.ByteModel;
import com.amazon.coral.model.CharacterModel;
import com.amazon.coral.model.DefaultTraits;
import com.amazon.coral.model.DocumentTraits;
import com.amazon.coral.model.DoubleModel;
import com.amazon.coral.model.EnumTraits;
import com.amazon.coral.model.EnvelopeModel;
import com.amazon.coral.model.FloatModel;
import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.JavaTraits;
import com.amazon.coral.model.LengthTraits;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.LongModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.PatternTraits;
import com.amazon.coral.model.RangeTraits;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.ShortModel;
import com.amazon.coral.model.StringModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.TimestampModel;
import com.amazon.coral.model.UnionTraits;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Built with DefaultTraits.class and a ReferenceModelIndex, which getIndex() later uses to resolve
 * a member's target id into its model.
 */
public final class DefaultTraitsValidator extends ReferenceTraitsAttachmentRestrictionValidator {
    // All default non-object values in Java have such names.
    private static final Set<String> JAVA_PRIMITIVES = new HashSet<>();
    /**
     * Model types that count as having a Java zero value when neither the member nor the target is
     * boxed. Without a Java trait this set alone decides, and with one it must also agree with
     * JAVA_PRIMITIVES. BigInteger, BigDecimal, string, timestamp and container types are absent,
     * so members targeting them are never zero-value checked.
     */
    private static final Set<Class<? extends Model>> HAS_DEFAULT_ZERO_VALUE = new HashSet<>();

    static {
        // These are matched exactly against JavaTraits.getClassName(), so "int" counts but
        // "java.lang.Integer" does not.
        JAVA_PRIMITIVES.add("byte");
        JAVA_PRIMITIVES.add("boolean");
        JAVA_PRIMITIVES.add("char");
        JAVA_PRIMITIVES.add("double");
        JAVA_PRIMITIVES.add("float");
        JAVA_PRIMITIVES.add("int");
        JAVA_PRIMITIVES.add("long");
        JAVA_PRIMITIVES.add("short");

        HAS_DEFAULT_ZERO_VALUE.add(ByteModel.class);
        HAS_DEFAULT_ZERO_VALUE.add(ShortModel.class);
        HAS_DEFAULT_ZERO_VALUE.add(IntegerModel.class);
        HAS_DEFAULT_ZERO_VALUE.add(LongModel.class);
        HAS_DEFAULT_ZERO_VALUE.add(FloatModel.class);
        HAS_DEFAULT_ZERO_VALUE.add(DoubleModel.class);
        HAS_DEFAULT_ZERO_VALUE.add(BooleanModel.class);
        HAS_DEFAULT_ZERO_VALUE.add(CharacterModel.class);
    }

    public DefaultTraitsValidator(final ReferenceModelIndex referenceIndex) {
        super(DefaultTraits.class, referenceIndex);
    }

    @Override
    public void onStructureMemberReferenceModel(final ReferenceModel model, final StructureModel ownerModel) {
        // Only the member's own "Default" trait is read; a member without one is skipped before
        // any other check runs.
        DefaultTraits defaultTrait = model.getTraits(DefaultTraits.class);
        if (defaultTrait == null) {
            return;
        }
        // The union check comes before the target is resolved, so a union owner is reported even
        // if the target is also invalid.
        if (ownerModel.getTraits(UnionTraits.class) != null) {
            throw new ModelValidationException(
                    "\"Default\" traits cannot be attached to the members of a structure model "
                            + "with the \"Union\" trait."
            );
        }

        // The target id is expected to resolve in the index, because the result is used without a
        // null check.
        Model target   = getIndex().getModel(model.getTarget());
        // Model types are compared by class identity, so only exact envelope or structure types
        // match these branches.
        if (target.getModelType() == EnvelopeModel.class) {
            throw new ModelValidationException(
                    "\"Default\" traits cannot be attached to members targeting envelopes."
            );
        } else if (target.getModelType() == StructureModel.class && target.getTraits(DocumentTraits.class) == null) {
            throw new ModelValidationException(
                    "\"Default\" traits cannot be attached to members targeting structures that are not marked " +
                            "with the \"Document\" trait."
            );
        }
        // The zero-value flag must be computed before the visitor is built, because the visitor
        // holds it as a final field for every type check.
        final boolean effectiveZeroValue = hasEffectiveZeroValue(model, target);
        validateDefaultValue(model, target, defaultTrait, effectiveZeroValue);
    }

    /**
     * A boxed member or target always returns false. Otherwise a member targeting IntegerModel
     * with no Java trait returns true, with a Java trait named "int" returns true, and with
     * "java.lang.Integer" returns false.
     */
    private boolean hasEffectiveZeroValue(final ReferenceModel member, final Model target) {
        if (target.getTraits(BoxTraits.class) != null || member.getTraits(BoxTraits.class) != null) {
            // Boxed numeric types have no default value in Java, so they are exempt from the following check
            return false;
        }

        // A Java trait on the member overrides one on the target, so a member can switch a
        // primitive target to a wrapper class or the other way round.
        JavaTraits javaTraits = member.getTraits(JavaTraits.class);
        if (javaTraits == null) {
            javaTraits = target.getTraits(JavaTraits.class);
        }
        if (javaTraits != null) {
            return isJavaTraitPrimitive(target.getModelType(), javaTraits);
        } else {
            return HAS_DEFAULT_ZERO_VALUE.contains(target.getModelType());
        }
    }

    /**
     * Both conditions must hold: a StringModel with a Java trait named "int" still returns false
     * because its type is not in HAS_DEFAULT_ZERO_VALUE.
     */
    private boolean isJavaTraitPrimitive(final Class<? extends Model> type, final JavaTraits javaTraits) {
        return HAS_DEFAULT_ZERO_VALUE.contains(type)
                && JAVA_PRIMITIVES.contains(javaTraits.getClassName());
    }

    private void validateDefaultValue(
            final ReferenceModel member, final Model target, final DefaultTraits defaultTraits,
            final boolean effectiveZeroValue) {
        // Each parse in the visitor discards its result and is used only for the exception it may
        // throw. For example "300" on a byte target or "abc" on an integer target throws
        // NumberFormatException, which is turned into the same invalid-value error.
        try {
            target.accept(new DefaultValueValidationVisitor(defaultTraits, member, effectiveZeroValue));
        } catch (NumberFormatException e) {
            DefaultValueValidationVisitor.error(member, defaultTraits.getValue());
        }
    }

    @Override
    protected void referenceError(final ReferenceModel referenceModel, final Model owner) {
        error(referenceModel);
    }

    @Override
    protected void error(final Model model) {
        // Every placement error is raised as a ModelValidationException naming the offending
        // model.
        throw new ModelValidationException(
                "\"Default\" traits can only be attached to the members of a structure model. Cannot attach trait to: "
                        + model);
    }

    @SuppressWarnings("checkstyle:EmptyLineSeparator")
    private static class DefaultValueValidationVisitor extends AbstractModelVisitor {
        @SuppressWarnings("PMD.LooseCoupling")
        private final String defaultValue;
        private final ReferenceModel member;
        private final boolean effectiveZeroValue;

        public DefaultValueValidationVisitor(
                final DefaultTraits defaultTraits, final ReferenceModel member, final boolean effectiveZeroValue) {
            // The string value is read once here and is the only input every on* method checks.
            this.defaultValue = defaultTraits.getValue();
            this.member = member;
            this.effectiveZeroValue = effectiveZeroValue;
        }

        @Override
        public void onBigDecimalModel(final BigDecimalModel m) {
            // This parse only checks the syntax; validateRange then parses the value again for the
            // bounds comparison.
            new BigDecimal(this.defaultValue);
            validateRange(m);
        }

        @Override
        public void onBigIntegerModel(final BigIntegerModel m) {
            new BigInteger(this.defaultValue);
            validateRange(m);
        }

        /**
         * Validate boolean value
         *
         * @param m Model
         */
        @Override
        public void onBooleanModel(final BooleanModel m) {
            // Only the exact lowercase strings pass, so "True" is rejected. With the zero-value
            // flag set, only "false" matches the implicit value.
            if (!(this.defaultValue.equals("true") || this.defaultValue.equals("false"))) {
                error();
            } else if (this.effectiveZeroValue && this.defaultValue.equals("true")) {
                errorOnConflictingZeroValue("false");
            }
        }

        @Override
        public void onBlobModel(final BlobModel m) {
            // A blob default is checked only by its string length against any length trait.
            validateLength(m);
        }

        /**
         * Validate Byte value
         *
         * @param m Model
         */
        @Override
        public void onByteModel(final ByteModel m) {
            // Parsing comes first, then the range, then the zero-value rule, so "200" fails as
            // unparseable before any range trait is read.
            Byte.valueOf(this.defaultValue);
            validateRange(m);
            if (this.effectiveZeroValue && !this.defaultValue.equals("0")) {
                errorOnConflictingZeroValue("0");
            }
        }

        /**
         * Validate Timestamp Model.
         *
         * @param timestampModel Timestamp Model
         */
        @Override
        public void onTimestampModel(final TimestampModel timestampModel) {
            // The value must parse as an int, so "1.5" throws NumberFormatException, while "-1"
            // parses but is rejected by the sign check.
            final int integer = Integer.parseInt(this.defaultValue);
            if (integer < 0) {
                error();
            }
        }

        /**
         * Validate Character value
         *
         * @param m Model
         */
        @Override
        public void onCharacterModel(final CharacterModel m) {
            // The value must be exactly one character, so "" and "ab" are rejected. With the
            // zero-value flag set, only the string "0" is accepted.
            if (this.defaultValue.length() != 1) {
                error();
            } else if (this.effectiveZeroValue && !this.defaultValue.equals("0")) {
                errorOnConflictingZeroValue("0");
            }
        }

        /**
         * Validate double value
         *
         * @param m Model
         */
        @Override
        public void onDoubleModel(final DoubleModel m) {
            // With a range trait, "NaN" passes Double.valueOf but fails new BigDecimal in
            // validateRange, and that NumberFormatException is reported as an invalid value.
            Double.valueOf(this.defaultValue);
            validateRange(m);
            // The zero-value comparison is on text, so with the flag set "0.0" is rejected even
            // though it parses to zero.
            if (this.effectiveZeroValue && !this.defaultValue.equals("0")) {
                errorOnConflictingZeroValue("0");
            }
        }

        /**
         * Validate float value
         *
         * @param m Model
         */
        @Override
        public void onFloatModel(final FloatModel m) {
            Float.valueOf(this.defaultValue);
            validateRange(m);
            if (this.effectiveZeroValue && !this.defaultValue.equals("0")) {
                errorOnConflictingZeroValue("0");
            }
        }

        /**
         * Validate Integer Value
         *
         * @param m Model
         */
        @Override
        public void onIntegerModel(final IntegerModel m) {
            Integer.valueOf(this.defaultValue);
            validateRange(m);
            if (this.effectiveZeroValue && !this.defaultValue.equals("0")) {
                errorOnConflictingZeroValue("0");
            }
        }

        /**
         * Validate List value
         *
         * @param m Model
         */
        @Override
        public void onListModel(final ListModel m) {
            // Only the exact text "[]" is accepted, so "[ ]" or any non-empty list is rejected.
            if (!this.defaultValue.equals("[]")) {
                error();
            }
        }

        /**
         * Validate Long Value
         *
         * @param m Model
         */
        @Override
        public void onLongModel(final LongModel m) {
            Long.valueOf(this.defaultValue);
            validateRange(m);
            if (this.effectiveZeroValue && !this.defaultValue.equals("0")) {
                errorOnConflictingZeroValue("0");
            }
        }

        /**
         * Validate Map Value
         *
         * @param m Model
         */
        @Override
        public void onMapModel(final MapModel m) {
            // Only the exact text "{}" is accepted as a map default.
            if (!this.defaultValue.equals("{}")) {
                error();
            }
        }

        /**
         * Validate Short Value
         *
         * @param m Model
         */
        @Override
        public void onShortModel(final ShortModel m) {
            Short.valueOf(this.defaultValue);
            validateRange(m);
            if (this.effectiveZeroValue && !this.defaultValue.equals("0")) {
                errorOnConflictingZeroValue("0");
            }
        }

        /**
         * Validate String Model.
         *
         * @param m String Model
         */
        @Override
        public void onStringModel(final StringModel m) {
            // Checks run in order: enum membership, then length, then pattern, and the first
            // failure throws.
            final EnumTraits enumTraits = m.getTraits(EnumTraits.class);
            final List<String> enumValues = new ArrayList<String>();
            if (enumTraits != null) {
                enumTraits.getEnumValues().forEach(enumValues::add);
                if (!enumValues.contains(this.defaultValue)) {
                    error();
                }
            }
            validateLength(m);
            final PatternTraits patternTraits = m.getTraits(PatternTraits.class);
            if (patternTraits != null) {
                // Unescape the pattern value to handle the cases where
                // an escaped invalid JSON character is left intact.
                final String patternString = (new PatternTraitsValidator()).unescape(patternTraits.getRegex());
                // Matching uses find, so the pattern only has to match part of the value: pattern
                // "a" accepts "cat" unless it is anchored.
                final Pattern pattern = Pattern.compile(patternString);
                final Matcher matcher = pattern.matcher(this.defaultValue);
                if (!matcher.find()) {
                    error();
                }
            }
        }

        /**
         * Structure type values are strings.
         * OK if default value is "{}"
         * Left cases of default values being wrong or not being able to parse it because it's too complicated
         *
         * @param m Model
         */
        @Override
        public void onStructureModel(final StructureModel m) {
            // The listed plain values pass, and other values wrapped in braces or brackets are
            // rejected. A value with neither wrapper, such as "42", matches no branch and is
            // accepted.
            if (this.defaultValue.equals("{}")
                    || this.defaultValue.equals("[]")
                    || this.defaultValue.equals("true")
                    || this.defaultValue.equals("false")
                    || this.defaultValue.equals("null")) {
                // These simple values are accepted as they are.
            } else if ((this.defaultValue.startsWith("{") && this.defaultValue.endsWith("}")
                    || this.defaultValue.startsWith("[") && this.defaultValue.endsWith("]"))) {
                // Logic for other structures is too complex
                error();
            }
        }

        /**
         * Static so that validateDefaultValue can report a NumberFormatException after the visitor
         * instance is gone.
         */
        static void error(final ReferenceModel member, final String defaultValue) {
            throw new ModelValidationException(
                    "\"Default\" traits applied with an invalid value on "
                    + member.getId().getId() + ": " + defaultValue
            );
        }

        private void error() {
            error(this.member, this.defaultValue);
        }

        @SuppressWarnings("checkstyle:LineLength")
        private void errorOnConflictingZeroValue(final String expected) {
            throw new ModelValidationException("\"Default\" traits applied with an invalid value on " + this.member.getId().getId() + ". The shape targeted by the member has a zero value of " + expected + ", but the default trait is set to an incoherent value: " + this.defaultValue);
        }

        private void validateRange(final Model model) {

            // Without a range trait the value is not compared to any bound, though it was already
            // parsed by the calling on* method.
            final RangeTraits rangeTraits = model.getTraits(RangeTraits.class);
            if (rangeTraits == null) {
                return;
            }
            // Comparing as BigDecimal keeps full precision for every numeric type, so big integers
            // and decimals are checked exactly.
            final BigDecimal decimalValue = new BigDecimal(String.valueOf(this.defaultValue));
            if (rangeTraits.getMinValue() != null) {
                // Both bounds are inclusive: with min 1 and max 10, "1" and "10" pass while "0"
                // and "11" fail.
                if (decimalValue.compareTo(new BigDecimal(rangeTraits.getMinValue())) < 0) {
                    error();
                }
            }
            if (rangeTraits.getMaxValue() != null) {
                if (decimalValue.compareTo(new BigDecimal(rangeTraits.getMaxValue())) > 0) {
                    error();
                }
            }
        }

        /**
         * Length counts the UTF-16 units of the default string. The minimum is always compared,
         * while the maximum is compared only when present, and both bounds are inclusive, so with
         * max 3 the value "abcd" fails.
         */
        private void validateLength(final Model model) {
            final LengthTraits lengthTraits = model.getTraits(LengthTraits.class);
            if (lengthTraits != null) {
                if (this.defaultValue.length() < lengthTraits.getMinLength()) {
                    error();
                }
                if (lengthTraits.getMaxLength() != null) {
                    if (this.defaultValue.length() > lengthTraits.getMaxLength()) {
                        error();
                    }
                }
            }
        }
    }
}

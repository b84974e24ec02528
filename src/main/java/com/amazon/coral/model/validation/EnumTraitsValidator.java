/*
 * Enforces that "Enum" traits appear only on string models and that their entries are well formed.
 * Each visitor method for a non-string type delegates to onNonStringModel, which throws whenever
 * an enum trait is present. onStringModel walks the entries once and checks that values are
 * present, non-empty and unique. It also checks that the optional field names are valid Java
 * identifiers, are unique, and appear on every entry or on none.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.BigDecimalModel;
import com.amazon.coral.model.BigIntegerModel;
import com.amazon.coral.model.BlobModel;
import com.amazon.coral.model.BooleanModel;
import com.amazon.coral.model.ByteModel;
import com.amazon.coral.model.CharacterModel;
import com.amazon.coral.model.DoubleModel;
import com.amazon.coral.model.EnumTraits;
import com.amazon.coral.model.FloatModel;
import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.LongModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.ShortModel;
import com.amazon.coral.model.StringModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.TimestampModel;

import java.util.HashSet;

/**
 * Nothing is recorded between visits, so one instance can be reused across models.
 */
public final class EnumTraitsValidator extends AbstractModelVisitor {
    /**
     * Any non-string model that carries an enum trait causes a throw, and one without the trait
     * passes.
     */
    private void onNonStringModel(final Model model) {
        EnumTraits e = model.getTraits(EnumTraits.class);
        if (e != null) {
            throw new ModelValidationException("Enum trait can be applied to a String Model only. "
                    + "It cannot be applied to: " + model);
        }
    }

    /**
     * This method validates if a given string contains a valid Java identifier.
     *
     * @param field input string to be validated
     * @return whether the string is valid
     */
    public static final boolean isValidIdentifier(final String field) {
        // Null and empty input return false before any character is read.
        if (field == null) {
            return false;
        }

        if (field.isEmpty()) {
            return false;
        }

        // The first character has a stricter start rule, so "1abc" fails here while "$x" and "_x"
        // pass.
        if (!Character.isJavaIdentifierStart(field.charAt(0))) {
            return false;
        }

        // The loop starts at index 0 again, so the first character is also checked as an
        // identifier part. A "-" anywhere, as in "a-b", fails, and keywords such as "class" are
        // not checked and return true.
        for (int i = 0; i < field.length(); i++) {
            if (!Character.isJavaIdentifierPart(field.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onBigDecimalModel(final BigDecimalModel bigDecimalModel) {
        onNonStringModel(bigDecimalModel);
    }

    @Override
    public void onBigIntegerModel(final BigIntegerModel bigIntegerModel) {
        onNonStringModel(bigIntegerModel);
    }

    @Override
    public void onBooleanModel(final BooleanModel booleanModel) {
        onNonStringModel(booleanModel);
    }

    @Override
    public void onByteModel(final ByteModel byteModel) {
        onNonStringModel(byteModel);
    }

    @Override
    public void onBlobModel(final BlobModel blobModel) {
        onNonStringModel(blobModel);
    }

    @Override
    public void onTimestampModel(final TimestampModel timestampModel) {
        onNonStringModel(timestampModel);
    }

    @Override
    public void onCharacterModel(final CharacterModel characterModel) {
        onNonStringModel(characterModel);
    }

    @Override
    public void onDoubleModel(final DoubleModel doubleModel) {
        onNonStringModel(doubleModel);
    }

    @Override
    public void onFloatModel(final FloatModel floatModel) {
        onNonStringModel(floatModel);
    }

    @Override
    public void onIntegerModel(final IntegerModel integerModel) {
        onNonStringModel(integerModel);
    }

    @Override
    public void onListModel(final ListModel listModel) {
        onNonStringModel(listModel);
    }

    @Override
    public void onLongModel(final LongModel longModel) {
        onNonStringModel(longModel);
    }

    @Override
    public void onMapModel(final MapModel mapModel) {
        onNonStringModel(mapModel);
    }

    @Override
    public void onOperationModel(final OperationModel operationModel) {
        onNonStringModel(operationModel);
    }

    /**
     * Reference models are included too, so an enum trait placed directly on a member reference is
     * rejected.
     */
    @Override
    public void onReferenceModel(final ReferenceModel referenceModel) {
        onNonStringModel(referenceModel);
    }

    @Override
    public void onServiceModel(final ServiceModel serviceModel) {
        onNonStringModel(serviceModel);
    }

    @Override
    public void onShortModel(final ShortModel shortModel) {
        onNonStringModel(shortModel);
    }

    @Override
    public void onStringModel(final StringModel stringModel) {
        EnumTraits e = stringModel.getTraits(EnumTraits.class);
        if (e != null) {
            // A null value collection is reported before the entries are iterated.
            if (e.getEnumValues() == null) {
                throw new ModelValidationException("Enum trait cannot be null: "
                        + " (applied to " + stringModel + ")");
            }

            // valueSize counts every entry, while fieldSize counts only entries that have a field
            // name, and the two are compared after the loop.
            int valueSize = 0;
            int fieldSize = 0;
            HashSet<String> valueSet = new HashSet<>();
            HashSet<String> fieldSet = new HashSet<>();

            for (EnumTraits.EnumEntry entry : e.getEnumEntries()) {
                String enumValue = entry.value;
                // A repeated value throws on its second occurrence, so "A","B","A" fails at the
                // third entry.
                if (valueSet.contains(enumValue)) {
                    throw new ModelValidationException("Enum trait contains duplicated values: " + enumValue
                            + " (applied to " + stringModel + ")");
                }
                valueSet.add(enumValue);

                String field = entry.field;
                // A field name is optional per entry, and a missing one is only caught by the
                // count comparison after the loop.
                if (field != null) {
                    if (!isValidIdentifier(field)) {
                        throw new ModelValidationException("Enum trait containts invalid field name: " + field
                                + " (applied to " + stringModel + ")");
                    }
                    if (fieldSet.contains(field)) {
                        throw new ModelValidationException("Enum trait contains duplicated field name: " + enumValue
                                + " (applied to " + stringModel + ")");
                    }
                    fieldSet.add(field);
                    ++fieldSize;
                }

                ++valueSize;
            }

            // An enum with no entries is rejected even though its value collection was not null.
            if (valueSize == 0) {
                throw new ModelValidationException("Enum trait cannot be empty: "
                        + " (applied to " + stringModel + ")");
            }

            // Field names must be all present or all absent: three values with two fields fail,
            // while three values with no fields pass.
            if (fieldSize > 0 && valueSize != fieldSize) {
                throw new ModelValidationException("Enum trait contains field names "
                        + "but does not contain a valid field name for every value: "
                        + valueSize + " values but " + fieldSize + " fields "
                        + " (applied to " + stringModel + ")");
            }
        }
    }

    /**
     * A structure with an enum trait is rejected just like every other non-string type.
     */
    @Override
    public void onStructureModel(final StructureModel structureModel) {
        onNonStringModel(structureModel);
    }
}

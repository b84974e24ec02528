/*
 * Checks the Java class mapping that each visited model declares through its JavaTraits. Scalar,
 * blob, timestamp and document callbacks pass the allowed class names to validate, which throws
 * ModelValidationException when the trait is missing or names another class. String enumerations
 * and structures have their chosen class names checked part by part as Java identifiers. They are
 * then recorded in one map shared by both kinds, so two distinct model ids cannot claim the same
 * class name. Service callbacks record the package of their class name and reject a package seen
 * twice.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.BigDecimalModel;
import com.amazon.coral.model.BlobModel;
import com.amazon.coral.model.BooleanModel;
import com.amazon.coral.model.ByteModel;
import com.amazon.coral.model.CharacterModel;
import com.amazon.coral.model.DocumentTraits;
import com.amazon.coral.model.DoubleModel;
import com.amazon.coral.model.EnumJavaTraits;
import com.amazon.coral.model.FloatModel;
import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.JavaTraits;
import com.amazon.coral.model.LongModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.Model.Id;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.ShortModel;
import com.amazon.coral.model.StreamTraits;
import com.amazon.coral.model.StringModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.TimestampModel;

import java.util.HashMap;

public final class JavaTraitsValidator extends AbstractModelVisitor {
    /**
     * Maps a package name to the id of the service that first claimed it. onServiceModel fills it
     * and nothing clears it, so it spans every visit made with this instance.
     */
    private final HashMap<String, Id> servicePackages = new HashMap<>();
    /**
     * Maps a fully qualified class name to the id of the model that last registered it. String
     * enumerations and structures share it, so a structure and an enum with the same class name
     * also collide.
     */
    private final HashMap<String, Id> javaClassNames = new HashMap<>();

    @Override
    public void onBigDecimalModel(BigDecimalModel bigDecimalModel) {
        validate(bigDecimalModel, "java.math.BigDecimal");
    }

    @Override
    public void onBooleanModel(BooleanModel booleanModel) {
        // Both the boxed and the primitive form pass, so a trait naming either boolean or
        // java.lang.Boolean is accepted.
        validate(booleanModel, "java.lang.Boolean", "boolean");
    }

    @Override
    public void onByteModel(ByteModel byteModel) {
        validate(byteModel, "java.lang.Byte", "byte");
    }

    @Override
    public void onBlobModel(BlobModel blobModel) {
        // A blob carrying StreamTraits must map to StreamContext; any other blob must map to
        // ByteBuffer.
        if (null != blobModel.getTraits(StreamTraits.class)) {
            validate(blobModel, "com.amazon.coral.value.StreamContext");
        } else {
            validate(blobModel, "java.nio.ByteBuffer");
        }
    }

    @Override
    public void onTimestampModel(TimestampModel timestampModel) {
        validate(timestampModel, "java.util.Date");
    }

    @Override
    public void onCharacterModel(CharacterModel characterModel) {
        validate(characterModel, "java.lang.Character", "char");
    }

    @Override
    public void onIntegerModel(IntegerModel integerModel) {
        validate(integerModel, "java.lang.Integer", "int");
    }

    @Override
    public void onFloatModel(FloatModel floatModel) {
        validate(floatModel, "java.lang.Float", "float");
    }

    @Override
    public void onDoubleModel(DoubleModel doubleModel) {
        validate(doubleModel, "java.lang.Double", "double");
    }

    @Override
    public void onShortModel(ShortModel shortModel) {
        validate(shortModel, "java.lang.Short", "short");
    }

    @Override
    public void onLongModel(LongModel longModel) {
        validate(longModel, "java.lang.Long", "long");
    }

    @Override
    public void onStringModel(StringModel stringModel) {
        // The base type check runs first, so an enum whose JavaTraits names anything but String
        // fails before its enum class name is examined.
        validate(stringModel, "java.lang.String");

        EnumJavaTraits t = stringModel.getTraits(EnumJavaTraits.class);
        if (t != null) {
            String className = t.getClassName();

            // String.split drops trailing empty strings, so "a.b." splits into just a and b; this
            // check catches the trailing dot that the loop below would not see.
            if (className.endsWith(".")) {
                invalidJavaName(stringModel);
            }

            // A leading or doubled dot yields an empty part: "a..B" gives a, an empty part and B.
            // The length check rejects the empty part before its first character is read.
            String[] parts = className.split("\\.");

            for (String part : parts) {
                if (part.length() == 0) {
                    invalidJavaName(stringModel);
                }

                char[] cPart = part.toCharArray();

                // Each dot-separated part must start with a character accepted by
                // isJavaIdentifierStart and continue with characters accepted by
                // isJavaIdentifierPart, so "com.1x" fails on the digit.
                if (!Character.isJavaIdentifierStart(cPart[0])) {
                    invalidJavaName(stringModel);
                }

                for (int i = 1; i < cPart.length; ++i) {
                    if (!Character.isJavaIdentifierPart(cPart[i])) {
                        invalidJavaName(stringModel);
                    }
                }
            }

            // put returns the id previously stored for this name. Registering the same model id
            // again is tolerated; only a different id throws.
            Id oldModel = javaClassNames.put(className, stringModel.getId());

            if (null != oldModel && !oldModel.equals(stringModel.getId())) {
                throw new ModelValidationException("Two different string model enumerations use the same java class name. Both " + oldModel + " " + stringModel.getId() + " are using " + className);
            }
        }
    }

    @Override
    public void onStructureModel(StructureModel structureModel) {
         // Document structures skip the name and duplicate checks entirely and need only map to
         // the Document class.
         if (null != structureModel.getTraits(DocumentTraits.class)) {
             validate(structureModel, "com.amazon.coral.serialize.Document");
             return;
         }

         // With no list of accepted names, validate only requires that JavaTraits exist, which
         // keeps traits non-null for the next line.
         validate(structureModel);
         JavaTraits traits = structureModel.getTraits(JavaTraits.class);
         String className = traits.getClassName();

        // A structure mapped to StreamContext is exempt from the identifier checks and is not
        // recorded, so several such structures can share that class.
        if (className.equals("com.amazon.coral.value.StreamContext")) {
            return;
        }

        if (className.endsWith(".")) {
            invalidJavaName(structureModel);
        }

        String[] parts = className.split("\\.");

        for (String part : parts) {
            if (part.length() == 0) {
                invalidJavaName(structureModel);
            }

            char[] cPart = part.toCharArray();

            if (!Character.isJavaIdentifierStart(cPart[0])) {
                invalidJavaName(structureModel);
            }

            for (int i = 1; i < cPart.length; ++i) {
                if (!Character.isJavaIdentifierPart(cPart[i])) {
                    invalidJavaName(structureModel);
                }
            }
        }

        // Same registration rule as for string enumerations; because the map is shared, oldModel
        // may be an enum that registered the name earlier.
        Id oldModel = javaClassNames.put(className, structureModel.getId());

        if (null != oldModel && !oldModel.equals(structureModel.getId())) {
            throw new ModelValidationException("Two different structure models use the same java class name. Both " + oldModel + " " + structureModel.getId() + " are using " + className);
        }
    }

    @Override
    public void onServiceModel(ServiceModel model) {
        JavaTraits traits = model.getTraits(JavaTraits.class);

        if (traits == null) {
            throw new ModelValidationException("No JavaTraits associated with " + model);
        }

        String className = traits.getClassName();
        String packageName = getPackageName(className);

        // Unlike class names, any repeat throws, even for the same id. Services whose class name
        // has no dot all get the empty package, so two of them collide.
        Id oldModel = servicePackages.put(packageName, model.getId());
        if (oldModel != null) {
            throw new ModelValidationException("Two different services must use two different java packages. Both " + oldModel + " " + model.getId() + " are using " + packageName);
        }
    }

    /**
     * Throws when JavaTraits is missing. When acceptableClassNames is non-null, the class name
     * must equal one entry exactly: "int" passes for an integer model, but "java.lang.Long"
     * throws.
     */
    private void validate(Model model, String... acceptableClassNames) {
        JavaTraits traits = model.getTraits(JavaTraits.class);
        if (traits == null) {
            throw new ModelValidationException("Missing java trait for model " + model);
        }
        String className = traits.getClassName();
        if (acceptableClassNames != null) {
            for (String acceptableClassName : acceptableClassNames) {
                if (acceptableClassName.equals(className)) {
                    return;
                }
            }
            throw new ModelValidationException(String.format("Java traits error: Invalid class name '%s' for model: %s", className, model));
        }
    }

    /**
     * The null array is typed as String[], so the varargs call passes null itself rather than an
     * array holding null, which makes validate skip the class-name comparison.
     */
    private void validate(final Model model) {
        final String[] acceptable = null;
        validate(model, acceptable);
    }

    private void invalidJavaName(Model model) {
         EnumJavaTraits enumTraits = model.getTraits(EnumJavaTraits.class);
         // Prefers the enum class name so that a string enum's message shows the name that
         // actually failed, rather than its java.lang.String mapping.
         String className = enumTraits != null ? enumTraits.getClassName() : model.getTraits(JavaTraits.class).getClassName();

         throw new ModelValidationException("'" + className + "' is not a valid java class name for model " + model);
    }

    /**
     * Returns everything before the last dot, so "a.b.Service" gives "a.b"; a name without a dot
     * gives the empty string.
     */
    private static String getPackageName(String fullyQualifiedClassName) {
        int index = fullyQualifiedClassName.lastIndexOf(".");
        if (index < 0) {
            return "";
        }
        return fullyQualifiedClassName.substring(0, index);
    }

}

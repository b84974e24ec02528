package com.amazon.coral.model.defaults;

import com.amazon.coral.model.BigDecimalModel;
import com.amazon.coral.model.BigIntegerModel;
import com.amazon.coral.model.BlobModel;
import com.amazon.coral.model.BooleanModel;
import com.amazon.coral.model.ByteModel;
import com.amazon.coral.model.CharacterModel;
import com.amazon.coral.model.DoubleModel;
import com.amazon.coral.model.EnvelopeModel;
import com.amazon.coral.model.FloatModel;
import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.LongModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ShortModel;
import com.amazon.coral.model.StringModel;
import com.amazon.coral.model.TimestampModel;

import java.util.HashMap;

/**
 * Default logic for generating Java class names from Models and mapping Java class names to Models.
 *
 */
public class DefaultJavaClassname {

    /** The built-in Java classes that are mapped to Models. */
    private static HashMap<Class<? extends Model>, String> builtin = new HashMap<Class<? extends Model>, String>() {
        {
            put(BigDecimalModel.class, "java.math.BigDecimal");
            put(BigIntegerModel.class, "java.math.BigInteger");
            put(ByteModel.class, "byte");
            put(BlobModel.class, "java.nio.ByteBuffer");
            put(BooleanModel.class, "boolean");
            put(CharacterModel.class, "char");
            put(DoubleModel.class, "double");
            put(FloatModel.class, "float");
            put(IntegerModel.class, "int");
            put(LongModel.class, "long");
            put(ShortModel.class, "short");
            put(StringModel.class, "java.lang.String");
            put(TimestampModel.class, "java.util.Date");

            put(MapModel.class, "java.util.Map");
            put(ListModel.class, "java.util.List");

            put(EnvelopeModel.class, "com.amazon.coral.envelope.Envelope");
        }
    };

    /**
     * Create a Java class name from the given Model.
     *
     * Callers are advised that even Models for simple types - such
     * as StringModel - cannot be used as a translation strategy
     * because they may be created through other means (such as
     * imported from a flat file), thus not reflecting any
     * type-system underpinnings as assumed by this translation
     * code.
     *
     * @param model The model to be mapped to a Java Class name.
     *
     * @return The new Java class name, including package or namespace as
     * applicable.
     *
     * @throws IllegalArgumentException If the specified model is null.
     */
    public String newJavaClassname(Model model) {
        // A null model is rejected before any lookup, so every later step may dereference it.
        if (model == null) {
            throw new IllegalArgumentException();
        }

        // The lookup is keyed on the exact Class returned by getModelType, so any type not listed
        // in builtin falls through to the id-based name.
        Class<? extends Model> clazz = model.getModelType();
        String result = builtin.get(clazz);

        // Non-builtin names come from the id. The namespace must contain '#', or indexOf returns
        // -1 and substring throws. Namespace "a.b#x" with name "Foo" gives "a.b.Foo".
        if (result == null) {
            Model.Id id = model.getId();
            result = id.getNamespace();
            result = result.substring(0, result.indexOf("#"));
            result = result + "." + id.getName();
        }

        // The suffix is added after either branch, so an operation named "Foo" in "a.b#x" becomes
        // "a.b.FooActivity".
        if (model instanceof OperationModel) {
            result = result + "Activity";
        }

        return result;
    }

    /**
     * If a data model type defines constrained string values it will
     * invoke this method to generate the Java equivalent enum class
     * name.
     *
     * @param model The model to be mapped to a Java Class name.
     *
     * @return The new Java class name, including package or namespace as
     * applicable.
     *
     * @throws IllegalArgumentException If the specified model is null.
     */
    public String newEnumClassname(StringModel model) {
        if (model == null) {
            throw new IllegalArgumentException();
        }

        // The namespace is cut at '#' the same way as newJavaClassname and must contain '#'.
        // Namespace "a.b#x" with name "Color" gives "a.b.ColorValues".
        Model.Id id = model.getId();
        String result = id.getNamespace();
        result = result.substring(0, result.indexOf("#"));
        result = result + "." + id.getName();
        result = result + "Values";
        return result;
    }

    /**
     * An attempt to render a Java class name into a built-in Model Id.
     *
     * Users are welcome to override this method in a subclass and
     * translate the specified Java class string into a Model Id.
     *
     * @param classname The Java class name to map.
     *
     * @return Always null in this implementation.
     *
     * @throws IllegalArgumentException If the specified class name is null.
     */
    public Model.Id newModelId(String classname) {
        if (classname == null) {
            throw new IllegalArgumentException();
        }

        // Names already in builtin, such as "int" or "java.lang.String", skip the namespace split.
        if (!builtin.values().contains(classname)) {
            int n = classname.lastIndexOf(".");

            // The dot must be neither the first nor the last character, so both parts are
            // non-empty. For "a.b.Foo", n is 3 and ns becomes "a.b#Foo".
            if (n > 0 && n < classname.length() - 1) {
                String ns = classname.substring(0, n);
                ns = ns + "#" + classname.substring(n + 1);
            }
        }

        return null;
    }

}

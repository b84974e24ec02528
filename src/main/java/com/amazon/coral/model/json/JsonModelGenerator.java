/*
 * Writes a model index as a single JSON document to an Appendable. onBegin has to run first: it
 * writes the assembly name, a fixed version, and an xmlns object that maps each non-empty trait
 * namespace to a CoralTraitUri, then opens the models array. Each model callback then appends one
 * object holding its type, id and filtered traits, plus type-specific fields such as members,
 * key/value or operations. onEnd closes the array and the document. The isFirst field persists
 * across model callbacks so that commas appear only between objects.
 */
package com.amazon.coral.model.json;

import com.amazon.coral.model.BigDecimalModel;
import com.amazon.coral.model.BigIntegerModel;
import com.amazon.coral.model.BlobModel;
import com.amazon.coral.model.BooleanModel;
import com.amazon.coral.model.ByteModel;
import com.amazon.coral.model.CharacterModel;
import com.amazon.coral.model.CoralTraitUri;
import com.amazon.coral.model.DoubleModel;
import com.amazon.coral.model.EnvelopeModel;
import com.amazon.coral.model.FilteringTraitsVisitor;
import com.amazon.coral.model.FloatModel;
import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.LongModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.Model.Id;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.ShortModel;
import com.amazon.coral.model.StringModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.TimestampModel;
import com.amazon.coral.model.Traits;
import com.amazon.coral.model.TraitsFilter;
import com.amazon.coral.model.xml.AmbiguousXmlNamespaceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class JsonModelGenerator implements ModelVisitor {

    /**
     * Used when the caller passes no filter. Its filter method returns false for every Traits.
     */
    private static final TraitsFilter DEFAULT_FILTER = new TraitsFilter() {
        public boolean filter(Traits t) {
            return false;
        }
    };

    /**
     * Written into the document's "assembly" field when the caller gives no assembly name.
     */
    private final static String DEFAULT_ASSEMBLY = "contents.fully.qualified";

    private final TraitsFilter traitsFilter;
    private final Appendable out;
    private final String assembly;

    /**
     * Shared by every beginModel call on this instance, so one generator writes exactly one models
     * array.
     */
    private boolean isFirst = true;

    public JsonModelGenerator(Appendable out) {
        this(out, DEFAULT_FILTER, DEFAULT_ASSEMBLY);
    }

    public JsonModelGenerator(Appendable out, TraitsFilter traitsFilter) {
        this(out, traitsFilter, DEFAULT_ASSEMBLY);
    }

    /**
     * All three arguments are required. A null for any of them throws IllegalArgumentException at
     * construction, before anything is written.
     */
    public JsonModelGenerator(Appendable out, TraitsFilter traitsFilter, String assembly) {
        if ( out == null ) {
            throw new IllegalArgumentException();
        }
        if ( traitsFilter == null ) {
            throw new IllegalArgumentException();
        }
        if ( assembly == null ) {
            throw new IllegalArgumentException();
        }
        this.out = out;
        this.traitsFilter = traitsFilter;
        this.assembly = assembly;
    }

    /**
     * Wraps Appendable's checked IOException in a RuntimeException so that the visitor methods
     * here, which declare no checked exceptions, can write directly. Text appended before the
     * failure stays in the output. The method is protected, so a subclass can change how text is
     * written.
     */
    protected void append(CharSequence s) {
        try {
            out.append(s);
        }
        catch ( IOException e ) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Writes "key": followed by the id object at the given indent, with no trailing comma or
     * newline. Callers add the separator in front of it.
     */
    private void onIdField(CharSequence key, Id id, int level) {
        indent(level);
        append("\"");
        append(key);
        append("\": ");
        onId(id);
    }

    /**
     * For example, name Foo and namespace bar produce {"name": "Foo", "namespace": "bar"}.
     */
    private void onId(Id id) {
        append("{\"name\": \"");
        append(id.getName());
        append("\", \"namespace\": \"");
        append(id.getNamespace());
        append("\"}");
    }

    /**
     * The type label comes from the canonical class name: the part after the last dot, with a
     * trailing "Model" removed. For example, a.b.StringModel gives String; a name with no dot is
     * used whole because lastIndexOf returns -1.
     */
    private void beginModel(Model model) {
        String name = model.getModelType().getCanonicalName();
        String modelName = name.substring(name.lastIndexOf('.') + 1).replaceFirst("Model$", "");
        // Every object after the first is preceded by a comma, which keeps the models array valid
        // JSON.
        if ( isFirst ) {
            isFirst = false;
        }
        else {
            append(",  \n");
        }
        append("  {\n");
        append("    \"type\": \"");
        append(modelName);
        append("\",\n");
        onIdField("id", model.getId(), 2);
        append(",\n");
        append("    \"traits\": {");
        // Traits go through a FilteringTraitsVisitor built from traitsFilter to a
        // JsonTraitsGenerator at base indent 3, which writes to the same Appendable. The object is
        // left open so callers can add more fields, each prefixed with ",\n", before calling
        // endModel.
        model.accept(new FilteringTraitsVisitor(traitsFilter, new JsonTraitsGenerator(
                out, 3)));
        append("\n");
        append("    }");
    }

    /**
     * Closes the object that beginModel opened; every model callback calls the two as a pair.
     */
    private void endModel() {
        append("\n");
        append("  }");
    }

    @Override
    public void onBegin(ModelIndex index) {
        append("{\n");
        append("  \"assembly\": \"");
        append(assembly);
        append("\",\n");
        append("  \"version\": 1.0,\n");
        append("  \"xmlns\": {");

        // Scans the traits of every model in the index. A namespace is written to xmlns only the
        // first time it appears, mapped to the URI built from the package of the first trait class
        // that used it.
        Iterable<Traits> foundTraits = getLoadedTraits(index);
        Map<String,String> xmlnsToPackage = new HashMap<String, String>();
        // This local isFirst shadows the field and controls commas only inside the xmlns object.
        boolean isFirst = true;
        boolean customTraits = false;
        for (Traits trait: foundTraits) {
            String xmlns = trait.getNamespace();
            String traitPackage = trait.getClass().getPackage().getName();

            if ( xmlns.equals("") ) {
                // Coral traits always have the empty namespace. There's no need to
                // define custom traits if all traits belong to this category
                continue;
            } else {
                customTraits = true;
            }
            if (!xmlnsToPackage.containsKey(xmlns)) {
                xmlnsToPackage.put(xmlns, traitPackage);
                if (!isFirst) {
                    append(",");
                }
                isFirst = false;

                CoralTraitUri traitUri = CoralTraitUri.fromPackage(traitPackage);

                append("\n    \"" + xmlns + "\" : \"" + traitUri.toString() + "\"");
            }

            // Each namespace has to map to one Java package. A later trait with the same namespace
            // from a different package throws AmbiguousXmlNamespaceException, and by then part of
            // the header has already been written.
            if (!traitPackage.equals(xmlnsToPackage.get(xmlns))) {
                throw new AmbiguousXmlNamespaceException(xmlns, traitPackage, xmlnsToPackage.get(xmlns));
            }
        }
        // customTraits is true only when a non-empty namespace was found. It decides between
        // closing xmlns on its own indented line and the inline form {}.
        if (customTraits) {
            append("\n  },\n");
        } else {
            // If no custom traits found, do not add an extra new line
            append("},\n");
        }
        append("  \"models\": [");
        
    }
    
    /**
     * Gathers every trait of every model in index order, keeping duplicates. The method is
     * protected, so a subclass can supply a different set of traits for the xmlns header.
     */
    protected Iterable<Traits> getLoadedTraits(ModelIndex index) {
        Collection<Traits> loadedTraits = new ArrayList<Traits>();
        for (Model.Id m: index.getModels()) {
            Model model = index.getModel(m);
            loadedTraits.addAll(model.getAllTraits().values());
        }
        return loadedTraits;
    }

    @Override
    public void onBigDecimalModel(BigDecimalModel model) {
        beginModel(model);
        endModel();
    }

    @Override
    public void onBigIntegerModel(BigIntegerModel model) {
        beginModel(model);
        endModel();
    }

    @Override
    public void onBooleanModel(BooleanModel model) {
        beginModel(model);
        endModel();
    }

    @Override
    public void onByteModel(ByteModel model) {
        beginModel(model);
        endModel();
    }

    @Override
    public void onBlobModel(BlobModel model) {
        beginModel(model);
        endModel();
    }

    @Override
    public void onCharacterModel(CharacterModel model) {
        beginModel(model);
        endModel();
    }

    @Override
    public void onDoubleModel(DoubleModel model) {
        beginModel(model);
        endModel();
    }

    @Override
    public void onEnvelopeModel(EnvelopeModel model) {
        beginModel(model);
        endModel();
    }

    @Override
    public void onFloatModel(FloatModel model) {
        beginModel(model);
        endModel();
    }

    @Override
    public void onIntegerModel(IntegerModel model) {
        beginModel(model);
        endModel();
    }

    @Override
    public void onListModel(ListModel model) {
        beginModel(model);
        append(",\n");
        // Only the id of the list's member model is written here, not that model's definition.
        onIdField("member", model.getMemberModel().getId(), 2);
        endModel();
    }

    @Override
    public void onLongModel(LongModel model) {
        beginModel(model);
        endModel();
    }

    @Override
    public void onMapModel(MapModel model) {
        beginModel(model);
        append(",\n");
        // Only the ids of the key and value models are written, in that order.
        onIdField("key", model.getKeyModel().getId(), 2);
        append(",\n");
        onIdField("value", model.getValueModel().getId(), 2);
        endModel();
    }

    @Override
    public void onOperationModel(OperationModel model) {
        beginModel(model);
        // Input and output are written only when they differ from Id.NONE. The errors array is
        // always written; with no errors it comes out as "[", a newline, and "    ]".
        if ( !Id.NONE.equals(model.getInput()) ) {
            append(",\n");
            onIdField("input", model.getInput(), 2);
        }
        if ( !Id.NONE.equals(model.getOutput()) ) {
            append(",\n");
            onIdField("output", model.getOutput(), 2);
        }
        append(",\n    \"errors\": [");
        boolean isFirst = true;
        for ( Id id : model.getErrors() ) {
            if ( isFirst ) {
                isFirst = false;
            }
            else {
                append(",");
            }
            append("\n");
            indent(3);
            onId(id);
        }
        append("\n");
        append("    ]");
        endModel();
    }

    @Override
    public void onReferenceModel(ReferenceModel model) {
        beginModel(model);
        append(",\n");
        onIdField("target", model.getTarget(), 2);
        endModel();
    }

    @Override
    public void onServiceModel(ServiceModel model) {
        beginModel(model);
        append(",\n");
        append("    \"operations\": [");
        boolean isFirst = true;
        // Operations are listed in the order getOperations returns them; for an
        // ImmutableServiceModel that is the HashSet's iteration order.
        for ( Id id : model.getOperations() ) {
            if ( isFirst ) {
                isFirst = false;
            }
            else {
                append(",");
            }
            append("\n");
            indent(3);
            onId(id);
        }
        append("\n");
        append("    ]");
        endModel();
    }

    @Override
    public void onShortModel(ShortModel model) {
        beginModel(model);
        endModel();
    }

    @Override
    public void onStringModel(StringModel model) {
        beginModel(model);
        endModel();
    }

    @Override
    public void onStructureModel(StructureModel model) {
        beginModel(model);
        // The parent field is written only when a parent exists and its name is non-empty;
        // otherwise the field is left out entirely.
        if (null != model.getParent() && !model.getParent().getName().isEmpty()) {
            append(",\n");
            append("    \"parent\": ");
            onId(model.getParent());
        }
        append(",\n");
        append("    \"members\": {");
        boolean isFirst = true;
        for ( CharSequence name : model.getMemberNames() ) {
            if ( isFirst ) {
                isFirst = false;
            }
            else {
                append(",");
            }
            append("\n");
            // Each member name maps to the id of its ReferenceModel itself, not to the reference's
            // target.
            onIdField(name, model.getMemberModel(name).getId(), 3);
        }
        append("\n");
        append("    }");
        endModel();
    }

    @Override
    public void onTimestampModel(TimestampModel model) {
        beginModel(model);
        endModel();
    }

    @Override
    public void onEnd(ModelIndex index) {
        append("]\n");
        append("}");
    }

    /**
     * Writes two spaces per level; level 2 gives four spaces, matching the fixed four-space
     * prefixes written elsewhere.
     */
    private void indent(int level) {
        for ( int i = 0; i < level; i++ ) {
            append("  ");
        }
    }

}

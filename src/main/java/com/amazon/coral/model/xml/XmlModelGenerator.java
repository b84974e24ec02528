package com.amazon.coral.model.xml;

import com.amazon.coral.model.BigDecimalModel;
import com.amazon.coral.model.BigIntegerModel;
import com.amazon.coral.model.BlobModel;
import com.amazon.coral.model.BooleanModel;
import com.amazon.coral.model.ByteModel;
import com.amazon.coral.model.CharacterModel;
import com.amazon.coral.model.CoralTraitUri;
import com.amazon.coral.model.DoubleModel;
import com.amazon.coral.model.EnvelopeModel;
import com.amazon.coral.model.FloatModel;
import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.LongModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This visitor class will create a XML representation of the model tree.
 * The output {@link Appendable} argument is strongly recommended to being buffered.
 *
@notthreadsafe
*/
public class XmlModelGenerator implements ModelVisitor {

    /**
     * Ids whose namespace is this assembly plus "#" are written without their namespace.
     */
    private static final String DEFAULT_ASSEMBLY = "contents.fully.qualified";

    private final boolean prettyxml;
    private final boolean generateTraits;
    private final Appendable out;
    private final String assembly;

    /**
     * Creates a visitor for a {@link Model} which will write to a buffered {@link Appendable} with assembly
     * {@value #DEFAULT_ASSEMBLY}.
     *
@param out Buffered Appendable to write contents to
     * @throws IllegalArgumentException if out is null
     */
    public XmlModelGenerator(final Appendable out) {
        // Defaults are traits on, pretty printing on, and the default assembly.
        this(out, true, DEFAULT_ASSEMBLY);
    }

    /**
     * Creates a visitor for a {@link Model} which will write to a buffered {@link Appendable} with assembly
     * {@value #DEFAULT_ASSEMBLY}.
     *
     * @param out Buffered Appendable to write contents to
     * @param generateTraits true to generate XML for traits
     * @param prettyxml true to insert new line and extra spaces
     * @throws IllegalArgumentException if out is null
     */
    public XmlModelGenerator(final Appendable out, final boolean generateTraits, final boolean prettyxml) {
        this(out, generateTraits, DEFAULT_ASSEMBLY, prettyxml);
    }

    /**
     * Creates a visitor for a {@link Model} which will write to a buffered {@link Appendable} with assembly
     * {@value #DEFAULT_ASSEMBLY}.
     *
     * @param out Buffered Appendable to write contents to
     * @param generateTraits true to generate XML for traits
     * @throws IllegalArgumentException if out is null
     */
    public XmlModelGenerator(final Appendable out, final boolean generateTraits) {
        // Pretty printing is on here, through the four-argument constructor.
        this(out, generateTraits, DEFAULT_ASSEMBLY);
    }

    /**
     * Creates a visitor for a {@link Model} which will write to a buffered {@link Appendable} with specified assembly
     * name and enable XML pretty print.
     *
     * @param out Buffered Appendable to write contents to
     * @param generateTraits true to generate XML for traits
     * @throws IllegalArgumentException if out or assembly is null
     */
    public XmlModelGenerator(final Appendable out, final boolean generateTraits, final String assembly) {
        this(out, generateTraits, assembly, true);
    }

    /**
     * Creates a visitor for a {@link Model} which will write to a buffered {@link Appendable} with specified assembly
     * name.
     *
     * @param out Buffered Appendable to write contents to
     * @param generateTraits true to generate XML for traits
     * @param prettyxml true to insert new line and extra spaces
     * @throws IllegalArgumentException if out or assembly is null
     */
    public XmlModelGenerator(final Appendable out, final boolean generateTraits, final String assembly,
                             final boolean prettyxml) {
        if (out == null) {
            throw new IllegalArgumentException();
        }
        if (assembly == null) {
            throw new IllegalArgumentException();
        }

        this.out = out;
        this.generateTraits = generateTraits;
        this.assembly = assembly;
        this.prettyxml = prettyxml;

    }

    protected void append(final CharSequence s) {
        // skip newline if not pretty printing
        if (!this.prettyxml && (s.length() == 1) && s.charAt(0) == '\n') {
            return;
        }
        try {
            out.append(s);
        } catch (IOException e) {
            // Visitor methods cannot throw IOException, so write failures are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    // TODO. This call is duplicated in each visitor
    //       method and maybe should be left to a new ModelVisitor-derived class.
    private CharSequence namespace(final Model.Id id) {
        // Example: with assembly "a.b", id "a.b#Foo" is written as "Foo". Id "x.y#Bar" is written
        // in full as "x.y#Bar", since the name is appended right after.
        return id.getNamespace().equals(assembly + "#") ? "" : id.getNamespace();
    }

    /* (non-Javadoc)
     * @see com.amazon.coral.model.ModelVisitor#onBegin(com.amazon.coral.model.ModelIndex)
     */
    @Override
    public void onBegin(final ModelIndex index) {
        // The tag is left open so xmlns declarations can be appended. It is closed below.
        append("<definition assembly=\"" + assembly + "\" version=\"1.0\"");
        Iterable<Traits> foundTraits = getLoadedTraits(index);
        Map<String, String> xmlnsToPackage = new HashMap<>();
        // declare traits package
        for (Traits trait : foundTraits) {
            String xmlns = trait.getNamespace();
            String traitPackage = trait.getClass().getPackage().getName();
            // check xmlns for not empty
            if (xmlns.equals("")) {
                continue;
            }
            // check xmlns namespace or package mapping class
            if (!xmlnsToPackage.containsKey(xmlns)) {
                xmlnsToPackage.put(xmlns, traitPackage);
                CoralTraitUri traitUri = CoralTraitUri.fromPackage(traitPackage);
                // Each declaration carries a trailing space.
                append(" xmlns:" + xmlns + "=\"" + traitUri.toString() + "\" ");
            }
            // check xmlns duplicate
            if (!traitPackage.equals(xmlnsToPackage.get(xmlns))) {
                throw new AmbiguousXmlNamespaceException(xmlns, traitPackage, xmlnsToPackage.get(xmlns));
            }
        }
        append(">");
        // Two separate "\n" calls leave a blank line between elements. Both are dropped when not
        // pretty printing.
        append("\n");
        append("\n");
    }

    protected Iterable<Traits> getLoadedTraits(final ModelIndex index) {
        Collection<Traits> loadedTraits = new ArrayList<>();
        // Traits from every model are gathered, duplicates included. onBegin declares each prefix
        // only once.
        for (Model.Id m : index.getModels()) {
            Model model = index.getModel(m);
            loadedTraits.addAll(model.getAllTraits().values());
        }
        return loadedTraits;
    }

    @Override
    public void onBigDecimalModel(final BigDecimalModel model) {
        append("  <bigdecimal name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\"/>");
        append("\n");
        append("\n");
        // Each model's traits are written right after its element when traits are enabled.
        onTraits(model);
    }

    @Override
    public void onBigIntegerModel(final BigIntegerModel model) {
        append("  <biginteger name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\"/>");
        append("\n");
        append("\n");
        onTraits(model);
    }

    @Override
    public void onBooleanModel(final BooleanModel model) {
        append("  <boolean name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\"/>");
        append("\n");
        append("\n");
        onTraits(model);
    }

    @Override
    public void onByteModel(final ByteModel model) {
        append("  <byte name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\"/>");
        append("\n");
        append("\n");
        onTraits(model);
    }

    @Override
    public void onBlobModel(final BlobModel model) {
        append("  <blob name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\"/>");
        append("\n");
        append("\n");
        onTraits(model);
    }

    @Override
    public void onTimestampModel(final TimestampModel model) {
        append("  <timestamp name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\"/>");
        append("\n");
        append("\n");
        onTraits(model);
    }

    @Override
    public void onCharacterModel(final CharacterModel model) {
        append("  <character name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\"/>");
        append("\n");
        append("\n");
        onTraits(model);
    }

    @Override
    public void onDoubleModel(final DoubleModel model) {
        append("  <double name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\"/>");
        append("\n");
        append("\n");
        onTraits(model);
    }

    @Override
    public void onEnvelopeModel(final EnvelopeModel model) {
        append("  <envelope name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\"/>");
        append("\n");
        append("\n");
        onTraits(model);
    }

    @Override
    public void onFloatModel(final FloatModel model) {
        append("  <float name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\"/>");
        append("\n");
        append("\n");
        onTraits(model);
    }
    @Override
    public void onIntegerModel(final IntegerModel model) {
        append("  <integer name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\"/>");
        append("\n");
        append("\n");
        onTraits(model);
    }

    @Override
    public void onListModel(final ListModel model) {
        append("  <list name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\">");
        append("\n");

        // The member is written as its target id, not as a separate reference element.
        ReferenceModel rm = model.getMemberModel();
        append("    <member target=\"");
        append(namespace(rm.getTarget()));
        append(rm.getTarget().getName());
        append("\"/>");
        append("\n");

        append("  </list>");
        append("\n");
        append("\n");
        onTraits(model);
    }

    @Override
    public void onLongModel(final LongModel model) {
        append("  <long name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\"/>");
        append("\n");
        append("\n");
        onTraits(model);
    }

    @Override
    public void onMapModel(final MapModel model) {
        append("  <map name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\">");
        append("\n");

        ReferenceModel rm = model.getKeyModel();
        append("    <key target=\"");
        append(namespace(rm.getTarget()));
        append(rm.getTarget().getName());
        append("\"/>");
        append("\n");

        rm = model.getValueModel();
        append("    <value target=\"");
        append(namespace(rm.getTarget()));
        append(rm.getTarget().getName());
        append("\"/>");
        append("\n");

        append("  </map>");
        append("\n");
        append("\n");
        onTraits(model);
    }

    @Override
    public void onOperationModel(final OperationModel model) {
        append("  <operation name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\">");
        append("\n");

        // Id.NONE means no input, so the element is omitted. The same applies to output below.
        if (!Model.Id.NONE.equals(model.getInput())) {
            append("    <input target=\"");
            append(namespace(model.getInput()));
            append(model.getInput().getName());
            append("\"/>");
            append("\n");
        }

        if (!Model.Id.NONE.equals(model.getOutput())) {
            append("    <output target=\"");
            append(namespace(model.getOutput()));
            append(model.getOutput().getName());
            append("\"/>");
            append("\n");
        }

        for (Model.Id id : model.getErrors()) {
            append("    <error target=\"");
            append(namespace(id));
            append(id.getName());
            append("\"/>");
            append("\n");
        }
        append("  </operation>");
        append("\n");
        append("\n");
        onTraits(model);
    }

    @Override
    public void onReferenceModel(final ReferenceModel model) {
        // Reference models write no element of their own, only their traits.
        onTraits(model);
    }

    @Override
    public void onServiceModel(final ServiceModel model) {
        append("  <service name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\">");
        append("\n");
        for (Model.Id id : model.getOperations()) {
            append("    <operation target=\"");
            append(namespace(id));
            append(id.getName());
            append("\"/>");
            append("\n");
        }
        append("  </service>");
        append("\n");
        append("\n");
        onTraits(model);
    }

    @Override
    public void onShortModel(final ShortModel model) {
        append("  <short name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\"/>");
        append("\n");
        append("\n");
        onTraits(model);
    }

     @Override
    public void onStringModel(final StringModel model) {
         append("  <string name=\"");
         append(namespace(model.getId()));
         append(model.getId().getName());
         append("\" encoding=\"");
         // The encoding is written verbatim inside the attribute.
         append(model.getEncoding());
         append("\"/>");
         append("\n");
         append("\n");
         onTraits(model);
    }

    @Override
    public void onStructureModel(final StructureModel model) {
        append("  <structure name=\"");
        append(namespace(model.getId()));
        append(model.getId().getName());
        append("\"");

        // isa is written only when a parent is set, and abstract only for non-concrete structures.
        if (!Model.Id.NONE.equals(model.getParent())) {
            append(" isa=\"");
            append(namespace(model.getParent()));
            append(model.getParent().getName());
            append("\"");
        }

        if (!model.isConcrete()) {
            append(" abstract=\"true\"");
        }

        append(">");
        append("\n");

        // Members are written in the order getMemberNames returns them.
        for (CharSequence name : model.getMemberNames()) {
            ReferenceModel rm = model.getMemberModel(name);

            append("    <member name=\"");
            append(name);
            append("\"");

            append(" target=\"");
            append(namespace(rm.getTarget()));
            append(rm.getTarget().getName());
            append("\"/>");

            append("\n");
        }
        append("  </structure>");
        append("\n");
        append("\n");
        onTraits(model);
    }

    @Override
    public void onEnd(final ModelIndex index) {
        // No newline follows the closing tag.
        append("</definition>");
    }

    private void onTraits(final Model model) {
        if (this.generateTraits) {
            // A new traits generator is made per model. It writes straight to out with the same
            // assembly and pretty setting, bypassing this class's append.
            model.accept(new XmlTraitsGenerator(this.out, model, assembly, prettyxml));
        }
    }

}

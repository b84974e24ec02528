/*
 * Gathers models and traits from definition roots. assemble(root) sorts each child of the root:
 * model element names build a fresh builder from a case-insensitive table, and names known to the
 * trait repository made for that root build a trait. Anything else throws. Both sets accumulate
 * across calls, so several roots can be assembled before assemble() returns the models and
 * resolve() passes both sets to a ModelResolver.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.DefinitionTraitRepositoryFactory;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndexFactoryException;
import com.amazon.coral.model.TraitRepository;
import com.amazon.coral.model.Traits;

import java.util.HashSet;
import java.util.TreeMap;

class ModelAssembler {

    /**
     * The model builder classes, keyed case-insensitively by element name.
     * A new builder instance is created for every model.
     */
    private static final TreeMap<String, Class<? extends ModelBuilder>> modelBuilders =
        new TreeMap<String, Class<? extends ModelBuilder>>(String.CASE_INSENSITIVE_ORDER) {
        {
            // "reference" has no entry in this table, so a reference element is accepted only if
            // the trait repository knows that name.
            this.put("bigdecimal", BigDecimalModelBuilder.class);
            this.put("biginteger", BigIntegerModelBuilder.class);
            this.put("boolean", BooleanModelBuilder.class);
            this.put("byte", ByteModelBuilder.class);
            this.put("blob", BlobModelBuilder.class);
            this.put("timestamp", TimestampModelBuilder.class);
            this.put("character", CharacterModelBuilder.class);
            this.put("double", DoubleModelBuilder.class);
            this.put("envelope", EnvelopeModelBuilder.class);
            this.put("integer", IntegerModelBuilder.class);
            this.put("float", FloatModelBuilder.class);
            this.put("long", LongModelBuilder.class);
            this.put("short", ShortModelBuilder.class);
            this.put("string", StringModelBuilder.class);
            this.put("structure", StructureModelBuilder.class);
            this.put("list", ListModelBuilder.class);
            this.put("map", MapModelBuilder.class);
            this.put("operation", OperationModelBuilder.class);
            this.put("service", ServiceModelBuilder.class);
        }
    };

    private final DefinitionTraitRepositoryFactory traitRepositoryFactory;

    public ModelAssembler() {
        this(new DefinitionTraitRepositoryFactory());
    }

    public ModelAssembler(final DefinitionTraitRepositoryFactory traitRepositoryFactory) {
        this.traitRepositoryFactory = traitRepositoryFactory;
    }

    /**
     * The lookup uses the map's case-insensitive ordering, so "String" and "string" both match.
     */
    public boolean isModel(final String name) {
        return modelBuilders.containsKey(name);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Instance data
    ////////////////////////////////////////////////////////////////////////////
    private final HashSet<Model> models = new HashSet<>();
    /**
     * Models and traits are kept in hash sets, so equal entries collapse and their order need not
     * match the definitions.
     */
    private final HashSet<Traits> traits = new HashSet<>();

    ///////////////////////////////////////////////////////////////////////////
    // Utility methods
    ////////////////////////////////////////////////////////////////////////////

    private static ModelBuilder getModelBuilder(final String name) {
        // An unknown name yields a null type. The resulting NullPointerException is caught with
        // any instantiation failure and rethrown as "No model for".
        final Class<? extends ModelBuilder> type = modelBuilders.get(name);
        try {
            return type.newInstance();
        } catch (final Throwable t) {
            throw new ModelIndexFactoryException("No model for " + name, t);
        }
    }

    public void assemble(final Definition root) {

        // Trait lookups depend on this root, so a new repository is created per call.
        final TraitRepository traitRepository = traitRepositoryFactory.create(root);

        for (final Definition child : root.getChildren()) {
            // For example, "Ns:CorsTrait" becomes "Ns:corstrait" and "Structure" becomes
            // "structure".
            final String name = resolveName(child.getName());
            if (isModel(name)) {
                models.add(assembleModel(root, child));
            } else if (traitRepository.containsTrait(name)) {
                traits.add(traitRepository.get(name).newInstance(root, child));
            } else {
                throw new ModelIndexFactoryException(
                    "Unexpected element '" + name + "' @" + child.getSource()
                    + " found '" + name + "'");
            }
        }
    }

    private String resolveName(final String name) {
        // keeps a "<namespace>:" prefix as is and lowercases the rest of the name
        final int startOfTraitName = name.indexOf(':') + 1;
        final String namespace = name.substring(0, startOfTraitName);
        final String traitName = name.substring(startOfTraitName, name.length());
        return namespace + traitName.toLowerCase();
    }

    private Model assembleModel(final Definition root, final Definition d) {
        final String name = d.getName();
        // Passes the raw element name, which the case-insensitive table still matches.
        final ModelBuilder builder = getModelBuilder(name);

        return builder.build(root, d);
    }

    public Model[] assemble() {
        // Returns a new array of the models gathered so far.
        return models.toArray(new Model[models.size()]);
    }

    public void resolve() {
        // Models are resolved before traits.
        final ModelResolver resolver = new ModelResolver();
        resolver.resolveModels(models);
        resolver.resolveTraits(traits);
    }
}

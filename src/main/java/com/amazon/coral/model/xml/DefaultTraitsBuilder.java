package com.amazon.coral.model.xml;

import com.google.common.base.Preconditions;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.TraitConstructor;
import com.amazon.coral.model.Traits;

import java.util.Map;

/**
 * The default trait builder to use if you don't need anything fancy.
 */
public final class DefaultTraitsBuilder implements TraitsBuilder {

    /**
     * Name of the "target" attribute, which holds the id of the trait.
     */
    public static final String TARGET = "target";

    /**
     * All four fields must be set before build; withClass sets all of them in one call.
     */
    private ModelIdGenerationStrategy idGenerationStrategy;
    private TraitConstructor traitConstructor;
    private DefinitionConversionStrategy<Map<String, String>> converter;
    private DefinitionAttributeValidationStrategy strategy;

    /**
     * Shortcut method to provide the {@link Class} associated with a {@link Traits} which we
     * want to deserialize. The {@link Class} is used to infer all the inputs for
     * {@link #withTraitInformation(TraitInformation)}
     * 
     * @param type
     *            the {@link Class} of a {@link Traits} we wish to parse from
     *            {@link Definition}s. Must not be null.
     * @return a reference to this {@link DefaultTraitsBuilder}. Will not be
     *         null.
     */
    public DefaultTraitsBuilder withClass(final Class<? extends Traits> type) {
        
            Preconditions.checkArgument(
                type != null,
                "type cannot be null"
            );

        // Order matters: withTraitInformation needs a validation strategy already set, so
        // withValidationStrategy has to run first.
        return withValidationStrategy(new ReferenceResolutionValidator())
                .withIdGenerationStrategy(new ReferenceIdFactory())
                .withTraitInformation(new ReflectiveTraitInformation(type));
    }

    /**
     * Provides the {@link TraitInformation} instance that describes how to
     * translate a {@link Definition} to a key-value {@link Map}. To this end,
     * this instance describes what objects are expected as the names of a
     * {@link Definition}'s children and how these correspond to key-value pairs
     * in the resultant {@link Map}.
     * 
     * @param traitInformation
     *            the {@link TraitInformation} describing how to convert a
     *            {@link Definition} to a key-value {@link Map} for a particular
     *            type. Must not be null.
     * @return a reference to this {@link DefaultTraitsBuilder}. Will not be
     *         null.
     */
    public DefaultTraitsBuilder withTraitInformation(final TraitInformation traitInformation) {
            Preconditions.checkArgument(
                    traitInformation != null,
                    "traitInformation cannot be null"
            );

         // The strategy is captured by the converter here, so a later withValidationStrategy
         // changes how the target attribute is checked in build but not how properties are
         // converted.
         Preconditions.checkState(
            strategy != null,
            "please set a validation strategy first"
         );

        // A new converter replaces any earlier one; earlier trait information is dropped.
        this.converter = new TraitDefinitionToMap(traitInformation, this.strategy);

        this.traitConstructor = traitInformation.getConstructorFor();
        return this;
    }

    /**
     * Provides the {@link DefinitionAttributeValidationStrategy} used to
     * validate a {@link Traits}'s {@link Definition} before it is
     * converted.
     * 
     * @param strategy
     *            the {@link DefinitionAttributeValidationStrategy} to use. Must
     *            not be null.
     * @return a reference to this {@link DefaultTraitsBuilder}. Will not be
     *         null.
     */
    public DefaultTraitsBuilder withValidationStrategy(final DefinitionAttributeValidationStrategy strategy) {

            Preconditions.checkArgument(
                    strategy != null,
                    "strategy cannot be null"
            );
        this.strategy = strategy;
        return this;
    }

    /**
     * Provides the Id generation strategy for the resultant {@link Traits}.
     * 
     * @param idGenerationStrategy
     *            the {@link ModelIdGenerationStrategy} to use
     * @return a reference to this {@link DefaultTraitsBuilder}. Will not be
     *         null.
     */
    public DefaultTraitsBuilder withIdGenerationStrategy(final ModelIdGenerationStrategy idGenerationStrategy) {

            Preconditions.checkArgument(
                    idGenerationStrategy != null,
                    "strategy cannot be null"
            );
        this.idGenerationStrategy = idGenerationStrategy;
        return this;
    }

    @Override
    public Traits build(final Definition root,
                        final Definition d) {

            Preconditions.checkArgument(
                    root != null,
                    "should not get null root"
            );
            Preconditions.checkArgument(
                    d != null,
                    "should not get null d"
            );
            Preconditions.checkArgument(
                    d.getName() != null,
                    "should not get null d.getName()"
            );

        // Checked on every build, so a builder with any step skipped fails before touching the
        // definition.
        boolean validState = (converter != null) &&
                (traitConstructor != null) &&
                (strategy != null) &&
                (idGenerationStrategy != null);
        Preconditions.checkState(
            validState,
            "please call BUILDER methods before building"
        );
        if (strategy == null) {
            strategy = new ReferenceResolutionValidator();
        }
        // The target attribute is validated before the id is made, so createId only sees
        // definitions that passed validation.
        strategy.validate(d, TARGET);
        final Model.Id id = this.idGenerationStrategy.createId(root, d, d.expectAttribute(TARGET));

        return traitConstructor.newInstance(
            id,
            resolveXmlns(d),
            d.getSource(),
            converter.convert(d)
        );
    }

    /**
     * Only the part before the first colon counts: "ns:cors" gives "ns", "a:b:c" gives "a", and
     * "cors" gives "".
     */
    String resolveXmlns(final Definition d) {

        String xmlName = d.getName();
        int separatorIndex = xmlName.indexOf(':');

        if(separatorIndex != -1) {
            // the element has a prefix, extract it
            return xmlName.substring(0, separatorIndex);
        } else {
            // the element isn't namespace-qualified
            return "";
        }
    }
}

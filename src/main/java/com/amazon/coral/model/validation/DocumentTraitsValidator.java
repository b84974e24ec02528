package com.amazon.coral.model.validation;

import com.amazon.coral.annotation.customtrait.Trait;
import com.google.common.collect.ImmutableSet;
import com.amazon.coral.model.BsfTraits;
import com.amazon.coral.model.DeprecatedTraits;
import com.amazon.coral.model.DocumentTraits;
import com.amazon.coral.model.DocumentationTraits;
import com.amazon.coral.model.JavaTraits;
import com.amazon.coral.model.JsonTraits;
import com.amazon.coral.model.JsonTypeFieldTraits;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.SensitiveTraits;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.Traits;
import com.amazon.coral.model.WrapperTraits;
import com.amazon.coral.model.XmlNameTraits;
import com.amazon.coral.model.XmlNamespaceTraits;
import com.amazon.coral.model.XmlTraits;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Validate usage of the {@link DocumentTraits}.
 * <p>
 *     Ensure that:
 *     <ul>
 *         <li>{@link DocumentTraits}s are attached only to models that are
 *         {@link StructureModel}s.</li>
 *         <li>Models that are annotated with a {@link DocumentTraits}
 *         do not declare any members.</li>
 *         <li>Models that are annotated with a {@link DocumentTraits}
 *         are decorated only with traits that are valid for document types.
 *         The traits must be either:
 *          <ul>
 *              <li>{@link JsonTraits},</li>
 *              <li>{@link JsonTypeFieldTraits},</li>
 *              <li>{@link BsfTraits},</li>
 *              <li>{@link JavaTraits},</li>
 *              <li>{@link WrapperTraits},</li>
 *              <li>{@link DeprecatedTraits},</li>
 *              <li>{@link XmlTraits},</li>
 *              <li>{@link XmlNameTraits},</li>
 *              <li>{@link XmlNamespaceTraits},</li>
 *              <li>{@link DocumentationTraits}.</li>
 *              <li>{@link SensitiveTraits}.</li>
 *          </ul>
 *         </li>
 *     </ul>
 * </p>
 */
@SuppressWarnings("checkstyle:EmptyLineSeparator")
public class DocumentTraitsValidator extends TraitsAttachmentRestrictionValidator {
    /**
     * Permitted traits to be attached to a given
     * {@link StructureModel} annotated with a {@link DocumentTraits}.
     *
     * Trait                     Package
     * =====                     =======
     * {@link BsfTraits}                      coral-model
     * {@link DeprecatedTraits}               coral-model
     * {@link DocumentTraits}                 coral-model
     * {@link JavaTraits}                     coral-model
     * {@link JsonTraits}                     coral-model
     * {@link JsonTypeFieldTraits}            coral-model
     * {@link WrapperTraits}                  coral-model
     * {@link XmlNameTraits}                  coral-model
     * {@link XmlNamespaceTraits}             coral-model
     * {@link XmlTraits}                      coral-model
     * {@link DocumentationTraits}            coral-model
     * {@link SensitiveTraits}                coral-model
     */
    private static final Set<Class<? extends Traits>> PERMITTED_TRAITS =
        ImmutableSet.of(BsfTraits.class,
                DeprecatedTraits.class,
                DocumentTraits.class,
                JavaTraits.class,
                JsonTraits.class,
                JsonTypeFieldTraits.class,
                WrapperTraits.class,
                XmlNameTraits.class,
                XmlNamespaceTraits.class,
                XmlTraits.class,
                DocumentationTraits.class,
                SensitiveTraits.class);

    private final ModelIndex modelIndex;

    public DocumentTraitsValidator(final ModelIndex modelIndex) {
        super(DocumentTraits.class);
        this.modelIndex = modelIndex;
    }

    /**
     * Ensure that models annotated with document traits do not declare
     * any members and only contain valid permitted traits.
     *
     * @param structureModel
     *         The input {@code StructureModel} which may contain
     *         {@code DocumentTraits} trait in the set of attached
     *         traits.
     *
     * @throws ModelValidationException
     *          If {@code DocumentTraits} are attached to non-null input
     *          {@code StructureModel}s and if an {@code StructureModel}
     *          is annotated with document traits and that structure
     *          declares any members or contains any illegal traits.
     */
    @Override
    public void onStructureModel(final StructureModel structureModel) {
        // Structures without the Document trait are not checked here.
        if (structureModel.getTraits(DocumentTraits.class) == null) {
            return;
        }
        // Traits are checked before members, so a model with both problems reports its illegal
        // traits.
        constrainTraits(structureModel);

        // Only the presence of a member name matters; a document with no members passes.
        if (structureModel.getMemberNames().iterator().hasNext()) {
            throw new ModelValidationException(
                    String.format("Document model element `%s` may not declare any members",
                                   structureModel.getId().getId()));
        }
    }

    /**
     * Validates that only traits that are legally allowed to be attached
     * to a given {@link StructureModel} annotated with the
     * {@link DocumentTraits} trait are annotated.
     *
     * @param model
     *        The structure model annotated with the {@code DocumentTraits}
     *        for which we are validating the attached traits.
     *
     * @throws ModelValidationException
     *         If {@code DocumentTraits}s are attached to an illegal set of
     *         traits.
     */
    private void constrainTraits(final Model model) {
        // Collects every illegal trait so that a single exception lists them all, in the map's
        // iteration order.
        final List<String> illegalTraits = new ArrayList<>();
        // DocumentTraits itself is in PERMITTED_TRAITS, so it never counts as illegal.
        for (final Class<? extends Traits> attachedTrait : model.getAllTraits().keySet()) {
            if (!PERMITTED_TRAITS.contains(attachedTrait)) {
                // Each non-permitted trait class must carry @Trait. Otherwise getAnnotation
                // returns null and this line throws NullPointerException.
                final String traitName = attachedTrait.getAnnotation(Trait.class).name();
                illegalTraits.add(traitName);
            }
        }
        if (!illegalTraits.isEmpty()) {
            throw new ModelValidationException(
                    String.format("Document model element `%s` is "
                                  + "decorated with the following illegal trait(s): %s",
                                  model.getId().getId(),
                                  String.join(", ", illegalTraits)));
        }
    }
}

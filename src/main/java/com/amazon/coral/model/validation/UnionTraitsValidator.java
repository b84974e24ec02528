/*
 * Enforces the tagged-union rules on structures that carry UnionTraits and on operations that
 * point at them, throwing ModelValidationException at the first rule that is broken.
 * onStructureModel runs three checks in order (members, attached traits, inheritance), so a union
 * with several problems reports only the first one found. The operation check and the inheritance
 * scan look up other models through the ModelIndex given to the constructor, so that index must
 * hold every operation target and every structure that might extend a union.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.annotation.customtrait.Trait;
import com.google.common.collect.ImmutableSet;
import com.amazon.coral.model.DocumentTraits;
import com.amazon.coral.model.EventTraits;
import com.amazon.coral.model.ExceptionTraits;
import com.amazon.coral.model.FaultTraits;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.RequiredTraits;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.Traits;
import com.amazon.coral.model.UnionTraits;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Applies the following validations to UnionTraits:
 *
 * <ul>
 *  <li>The trait should not target shapes other than {@link StructureModel structures}.</li>
 *  <li>A tagged union structure shape must declare one or more members, all of which must not be {@link RequiredTraits required}</li>
 *  <li>A tagged union structure shape must not be decorated with any of the following traits:</li>
 *  <ol>
 *      <li>Document</li>
 *      <li>Exception</li>
 *      <li>Fault</li>
 *      <li>Event</li>
 *  </ol>
 *  <li>A tagged union structure shape must not extend from another shape</li>
 *  <li>A tagged union structure must not be extended from</li>
 *  <li>Operation models must not target tagged union structures as request/response payload</li>
 * </ul>
 */
public final class UnionTraitsValidator extends TraitsAttachmentRestrictionValidator {

    /**
     * These traits may not sit on a union; the set is immutable, and membership is tested by exact
     * class.
     */
    private static final Set<Class<? extends Traits>> CONFLICTING_TRAITS = ImmutableSet.of(
            DocumentTraits.class,
            ExceptionTraits.class,
            FaultTraits.class,
            EventTraits.class);

    private final ModelIndex modelIndex;

    public UnionTraitsValidator(final ModelIndex modelIndex) {
        super(UnionTraits.class);
        this.modelIndex = modelIndex;
    }

    @Override
    public void onOperationModel(OperationModel model) {
        // The superclass handling runs first, then input before output, so a bad input is reported
        // even when the output is bad too.
        super.onOperationModel(model);

        validateOperation(model, model.getInput(), "input");
        validateOperation(model, model.getOutput(), "output");
    }

    private void validateOperation(final OperationModel modelOp, final Model.Id target,
                                   final String typeParam) {
        // Model.Id.NONE marks an operation with no input or output, so there is nothing to look
        // up.
        if (Objects.equals(target, Model.Id.NONE)) {
            return;
        }
        Model targetModel = modelIndex.getModel(target);
        // Only the directly targeted model's traits are examined; a union nested as a member of
        // the payload structure is not looked for here.
        if (targetModel.getTraits(UnionTraits.class) != null) {
            throw new ModelValidationException(String.format(
                    "Operation model element `%s` %s must not target a tagged union structure shape, `%s`",
                    modelOp.getId().getId(), typeParam, target.getId()));
        }
    }

    @Override
    public void onStructureModel(final StructureModel model) {
        UnionTraits unionTraits = model.getTraits(UnionTraits.class);

        if (unionTraits == null) {
            return;
        }

        constrainMembers(model);

        constrainTraits(model);

        constrainPolymorphism(model);
    }

    private void constrainMembers(final StructureModel model) {
        // getMemberNames is only iterated, so this flag records whether it yielded any name at
        // all.
        boolean unionHasMembers = false;
        for (CharSequence memberName : model.getMemberNames()) {
            unionHasMembers = true;
            ReferenceModel member = model.getMemberModel(memberName);

            // A required member throws at once, before the emptiness check below is reached.
            if (member.getTraits(RequiredTraits.class) != null) {
                throw new ModelValidationException(String.format(
                        "Member `%s` of a tagged union structure model must not be marked as required",
                        member.getId().getId()));
            }
        }

        if (!unionHasMembers) {
            throw new ModelValidationException(String.format(
                    "Tagged union structure model element `%s` must declare one or more members",
                    model.getId().getId()));
        }
    }

    private void constrainTraits(final Model model) {
        List<String> illegalTraits = new ArrayList<>();
        // All conflicting traits are gathered before throwing, so a union with both Exception and
        // Fault traits gets one message naming both.
        for (Class<? extends Traits> attachedTrait : model.getAllTraits().keySet()) {
            if (CONFLICTING_TRAITS.contains(attachedTrait)) {
                // The display name comes from the trait class's @Trait annotation, not from its
                // Java class name.
                String traitName = attachedTrait.getAnnotation(Trait.class).name();
                illegalTraits.add(traitName);
            }
        }

        if (!illegalTraits.isEmpty()) {
            throw new ModelValidationException(String.format(
                    "Tagged union structure model element `%s` is decorated with the following illegal trait(s): %s",
                    model.getId().getId(), String.join(", ", illegalTraits)));
        }
    }

    private void constrainPolymorphism(final StructureModel model) {
        // Model.Id.NONE means the structure has no parent; any other id means the union extends
        // something.
        if (!Objects.equals(model.getParent(), Model.Id.NONE)) {
            throw new ModelValidationException(String.format(
                    "Tagged union structure model element `%s` must not extend from another shape",
                    model.getId().getId()));
        }

        // Scans every structure in the index for one whose parent is this union, so each union
        // costs a full pass over all structures.
        for (Model.Id id : modelIndex.getModels(StructureModel.class)) {
            StructureModel structureModel = (StructureModel) modelIndex.getModel(id);
            if (Objects.equals(structureModel.getParent(), model.getId())) {
                throw new ModelValidationException(String.format(
                        "Structure model element `%s` must not extend from tagged union structure model element `%s`",
                        structureModel.getId().getId(), model.getId().getId()));
            }
        }
    }
}

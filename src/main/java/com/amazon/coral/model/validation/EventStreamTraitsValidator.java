/*
 * Checks structures that carry the eventstream trait. Each such structure must have at least one
 * member, and every member must target a structure marked as an event or an exception. Exception
 * members may not carry the event trait, and none of their members may carry the eventheader or
 * eventpayload trait. One set is shared across a single structure's members and records each
 * member target plus every ancestor reached through getParent, so no type may serve two members of
 * the same stream. Validation stops at the first broken rule by throwing ModelValidationException.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.EventHeaderTraits;
import com.amazon.coral.model.EventPayloadTraits;
import com.amazon.coral.model.EventStreamTraits;
import com.amazon.coral.model.EventTraits;
import com.amazon.coral.model.ExceptionTraits;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;

import java.util.HashSet;
import java.util.Set;

public class EventStreamTraitsValidator extends TraitsAttachmentRestrictionValidator {

    /**
     * Resolves member target ids and parent ids into models; the constructor stores it without a
     * null check.
     */
    private final ModelIndex modelIndex;

    /**
     * Constructor.
     *
     * @param modelIndex The model index.
     */
    public EventStreamTraitsValidator(final ModelIndex modelIndex) {
        // Passes the eventstream trait class up to the superclass.
        super(EventStreamTraits.class);

        this.modelIndex = modelIndex;
    }

    @Override
    public void onStructureModel(final StructureModel structureModel) {
        // If not an eventstream, do nothing
        if (structureModel.getTraits(EventStreamTraits.class) == null) {
            return;
        }

        // Runs before the member loop, so an empty stream gets its own message instead of passing
        // silently through a loop with nothing to visit.
        ensureEventStreamHasMembers(structureModel);
        // Created on each call, so overlap is judged only within one event stream; two different
        // streams may share an event type.
        final Set<StructureModel> streamEventTypes = new HashSet<>();
        structureModel.getMemberNames().forEach(fieldName -> {
            final ReferenceModel memberReference = structureModel.getMemberModel(fieldName);
            final Model.Id memberTargetId = memberReference.getTarget();
            // The structure check must run before anything else touches memberShape: a null lookup
            // result fails its instanceof test and is reported as "not a structure" instead of
            // failing on getTraits.
            final Model memberShape = modelIndex.getModel(memberTargetId);

            ensureMemberIsStructure(structureModel, memberReference, memberTargetId, memberShape);
            ensureMemberIsEventOrException(structureModel, memberReference, memberTargetId, memberShape);

            // The cast relies on the structure check just above, which has already rejected
            // non-structure targets.
            if (memberShape.getTraits(ExceptionTraits.class) != null) {
                validateEventStreamException(structureModel, (StructureModel) memberShape);
            }
            // Runs for events and exceptions alike, and only after both type checks, because the
            // walk casts the target to StructureModel.
            ensureEventsDoNotOverlap(structureModel, memberTargetId, streamEventTypes);
        });
    }
 
    
    private void ensureEventStreamHasMembers(final StructureModel structureModel) {
        // Only whether a first member name exists matters here, so the iterator is probed rather
        // than counted.
        if (!structureModel.getMemberNames().iterator().hasNext()) {
            throw new ModelValidationException(String.format(
                    "Structure `%s` is marked with the `eventstream` trait, but it contains no events",
                    structureModel.getId().getName()));
        }
    }

    private void ensureMemberIsStructure(
            final StructureModel structureModel,
            final ReferenceModel memberReference,
            final Model.Id memberTargetId,
            final Model memberShape) {
        if (!(memberShape instanceof StructureModel)) {
            throw new ModelValidationException(String.format(
                    "Structure `%s` is marked with the `eventstream` trait, but the `%s` member "
                            + "(of type `%s`) is not a structure",
                    structureModel.getId().getName(), memberReference.getId().getName(),
                    memberTargetId.getName()));
        }
    }

    private void ensureMemberIsEventOrException(
            final StructureModel structureModel,
            final ReferenceModel memberReference,
            final Model.Id memberTargetId,
            final Model memberShape) {
        if (memberShape.getTraits(EventTraits.class) == null
                && memberShape.getTraits(ExceptionTraits.class) == null) {
            throw new ModelValidationException(String.format(
                    "Structure `%s` is marked with the `eventstream` trait, but the `%s` member "
                            + "(of type `%s`) is not an event or exception",
                    structureModel.getId().getName(), memberReference.getId().getName(),
                    memberTargetId.getName()));
        }
    }

    private void validateEventStreamException(final StructureModel eventStream, final StructureModel exception) {
        // Don't allow `event` on event stream exceptions
        if (exception.getTraits(EventTraits.class) != null) {
            throw new ModelValidationException(String.format(
                    "Exception `%s`, modeled as part of the `%s` event stream, is unnecessarily marked with the "
                            + "`event` trait",
                    exception.getId().getName(), eventStream.getId().getName()));
        }

        // Don't allow `eventheader`, `eventpayload`
        for (CharSequence memberName : exception.getMemberNames()) {
            // Members are checked in name order and the first offending member fails. Because
            // eventheader is tested before eventpayload, a member with both traits gets the header
            // message.
            Model ref = exception.getMemberModel(memberName);
            if (ref.getTraits(EventHeaderTraits.class) != null) {
                throw new ModelValidationException(String.format(
                        "Member `%s` of exception `%s`, modeled as part of the `%s` event stream, is marked with "
                                + "the `eventheader` trait; event stream exceptions may not define custom headers",
                        memberName, exception.getId().getName(), eventStream.getId().getName()));
            } else if (ref.getTraits(EventPayloadTraits.class) != null) {
                throw new ModelValidationException(String.format(
                        "Member `%s` of exception `%s`, modeled as part of the `%s` event stream, is marked with "
                                + "the `eventpayload` trait; event stream exceptions may not define custom payloads",
                        memberName, exception.getId().getName(), eventStream.getId().getName()));
            }
        }
    }

    private void ensureEventsDoNotOverlap(
            final StructureModel structure,
            Model.Id eventId,
            final Set<StructureModel> streamEventTypes) {
        StructureModel event;
        // Walks from the member's target up its parent chain until Model.Id.NONE, adding each
        // structure to the shared set. Example: members a -> A and b -> B, where B's parent is A.
        // Member a adds A; member b adds B and then tries A again, so add returns false and the
        // error names A, the ancestor, not B. Two members that target the same shape fail on the
        // very first add.
        while (!Model.Id.NONE.equals(eventId)) {
            // Ancestors are cast too, so each parent in the chain is expected to resolve to a
            // structure.
            event = (StructureModel) modelIndex.getModel(eventId);
            boolean added = streamEventTypes.add(event);
            if (!added) {
                throw new ModelValidationException(String.format(
                        "Type %s is associated with multiple events on eventstream %s",
                        eventId.getName(), structure.getId().getName()));
            }
            // The eventId parameter is reassigned and serves as the cursor for the walk.
            eventId = event.getParent();
        }
    }

}

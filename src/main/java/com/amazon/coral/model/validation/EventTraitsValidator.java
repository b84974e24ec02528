/*
 * Checks structures that carry the event trait. Their members are sorted into payloads
 * (eventpayload), headers (eventheader) and unmarked members, and layout rules are then enforced.
 * There may be at most one payload. Without a payload, headers and unmarked inline members may not
 * be mixed. With a payload, every other member must be a header and the payload must target a
 * blob, string or structure. Header targets are limited to boolean, byte, short, integer, long,
 * blob, string and timestamp types, and members marked both ways are rejected last. The first
 * broken rule throws ModelValidationException.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.BlobModel;
import com.amazon.coral.model.BooleanModel;
import com.amazon.coral.model.ByteModel;
import com.amazon.coral.model.EventHeaderTraits;
import com.amazon.coral.model.EventPayloadTraits;
import com.amazon.coral.model.EventTraits;
import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.LongModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.ShortModel;
import com.amazon.coral.model.StringModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.TimestampModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Validates that the model is constructed according to the rules
 * of the `event` trait.
 */
public class EventTraitsValidator extends TraitsAttachmentRestrictionValidator {

    /**
     * Resolves payload and header targets into their models.
     */
    private final ModelIndex modelIndex;

    /**
     * Constructor.
     *
     * @param modelIndex The model index.
     */
    public EventTraitsValidator(final ModelIndex modelIndex) {
        // Passes the event trait class up to the superclass.
        super(EventTraits.class);

        this.modelIndex = modelIndex;
    }

    @Override
    public void onStructureModel(final StructureModel structure) {
        // If not an event, do nothing
        if (structure.getTraits(EventTraits.class) == null) {
            return;
        }

        // The derived lists overlap: a member with both traits appears in both payloads and
        // headers, and never in unmarkedMembers.
        final List<ReferenceModel> members = getMembers(structure);
        final List<ReferenceModel> payloads = getPayloads(members);
        final List<ReferenceModel> unmarkedMembers = getUnmarkedMembers(members);
        final List<ReferenceModel> headers = getHeaders(members);

        // Must run before payloads.get(0) below, which assumes there is at most one payload.
        ensureUniquePayload(structure, payloads);

        // Without an explicit payload, allow headers or an unmarked "inline" body, but not both;
        // with an explicit payload, every other member must be a header
        if (payloads.isEmpty()) {
            // Example: a member h marked eventheader plus an unmarked member body fails here; h
            // alone, or body alone, passes.
            if (!headers.isEmpty() && !unmarkedMembers.isEmpty()) {
                throw new ModelValidationException(String.format(
                        "Event `%s` defines both an inline payload and headers",
                        structure.getId().getName()));
            }
        } else {
            // ensureUniquePayload has already thrown for two or more payloads, so index 0 is the
            // only payload.
            validatePayloadType(structure, payloads.get(0));
            // A member marked as both payload and header counts as marked, so it is not reported
            // here.
            checkForUnmarkedMembers(structure, members);
        }

        // Ensure headers are boolean, byte, short, integer, long, blob, string, timestamp
        for (ReferenceModel header : headers) {
            // Header types are checked before double marking. A member marked both ways whose
            // target is a structure is therefore reported as a bad header type, not as doubly
            // marked.
            Model model = modelIndex.getModel(header.getTarget());
            if (!(model instanceof BooleanModel
                    || model instanceof ByteModel
                    || model instanceof ShortModel
                    || model instanceof IntegerModel
                    || model instanceof LongModel
                    || model instanceof BlobModel
                    || model instanceof StringModel
                    || model instanceof TimestampModel)) {
                throw new ModelValidationException(String.format(
                        "Event `%s` has header `%s` of type `%s`; must be a boolean, byte, short, integer, "
                        + "long, blob, string, or timestamp",
                        structure.getId().getName(),
                        header.getId().getName(),
                        model.getId().getName()));
            }
        }

        // Members cannot be marked as both header and payload
        checkForDoublyMarkedMembers(structure, members);
    }
 
    
    private void ensureUniquePayload(final StructureModel structure, final List<ReferenceModel> payloads) {
        // Zero payloads or exactly one both pass; only the count matters here.
        if (payloads.isEmpty()) {
            return;
        } else if (payloads.size() > 1) {
            // Example: payload members a and b produce the message suffix "`a`, `b`".
            final String names = getMemberNames(payloads);
            throw new ModelValidationException(String.format(
                    "Event `%s` has multiple members marked as the `eventpayload`: %s",
                    structure.getId().getName(), names));
        }
    }

    /**
     * Returns normally for blob, structure or string targets and throws for any other model type.
     */
    private void validatePayloadType(final StructureModel structure, final ReferenceModel payload) {
        final Model payloadShape = modelIndex.getModel(payload.getTarget());
        if (payloadShape instanceof BlobModel) {
            return;
        }

        if (payloadShape instanceof StructureModel) {
            return;
        }

        if (payloadShape instanceof StringModel) {
            return;
        }

        throw new ModelValidationException(String.format(
                "Event `%s` has payload of type `%s`; must be either a blob, a string, or a structure",
                structure.getId().getName(), payloadShape.getId().getName()));
    }

    /**
     * Keeps getMemberNames order, so error listings follow member order. The list is unmodifiable
     * because every derived list and check reads from it.
     */
    private List<ReferenceModel> getMembers(final StructureModel structure) {
        final List<ReferenceModel> members = new ArrayList<>();
        structure.getMemberNames().forEach(
                memberName -> members.add(structure.getMemberModel(memberName)));
        return Collections.unmodifiableList(members);
    }

    private List<ReferenceModel> getPayloads(final List<ReferenceModel> members) {
        return members.stream()
                .filter(member -> member.getTraits(EventPayloadTraits.class) != null)
                .collect(Collectors.toList());
    }

    private List<ReferenceModel> getHeaders(final List<ReferenceModel> members) {
        return members.stream()
                .filter(member -> member.getTraits(EventHeaderTraits.class) != null)
                .collect(Collectors.toList());
    }


    private void checkForUnmarkedMembers(final StructureModel structure, final List<ReferenceModel> members) {
        // Every member must be either a header or the payload
        final List<ReferenceModel> unmarkedMembers = getUnmarkedMembers(members);
        // Rebuilt from all members. Once a payload exists the rest must be headers, so any member
        // lacking both traits fails.
        if (!unmarkedMembers.isEmpty()) {
            final String names = getMemberNames(unmarkedMembers);
            throw new ModelValidationException(String.format(
                    "Event `%s` contained the following member(s) that are neither headers nor the payload: %s",
                    structure.getId().getName(),
                    names));
        }
    }

    private void checkForDoublyMarkedMembers(final StructureModel structure, final List<ReferenceModel> members) {
        final List<ReferenceModel> doublyMarkedMembers = getDoublyMarkedMembers(members);

        if (!doublyMarkedMembers.isEmpty()) {
            final String names = getMemberNames(doublyMarkedMembers);
            throw new ModelValidationException(String.format(
                    "Event `%s` contained the following member(s) that are marked as both headers and payloads: %s",
                    structure.getId().getName(),
                    names));
        }
    }

    private List<ReferenceModel> getDoublyMarkedMembers(final List<ReferenceModel> members) {
        // Filtering the payload list by the header trait leaves exactly the members that carry
        // both traits.
        return getHeaders(getPayloads(members));
    }

    private List<ReferenceModel> getUnmarkedMembers(final List<ReferenceModel> members) {
        // A member counts as unmarked only when it lacks both traits.
        return members.stream()
                .filter(member -> member.getTraits(EventPayloadTraits.class) == null)
                .filter(member -> member.getTraits(EventHeaderTraits.class) == null)
                .collect(Collectors.toList());
    }

    /**
     * Backquotes and comma-joins member names, e.g. members a and b give "`a`, `b`".
     */
    private String getMemberNames(final List<ReferenceModel> members) {
        // The names come from the ReferenceModel ids, so they are member names, not target type
        // names.
        return members.stream()
                .map(Model::getId)
                .map(Model.Id::getName)
                .map(x -> "`" + x + "`")
                .collect(Collectors.joining(", "));
    }
}

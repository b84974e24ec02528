package com.amazon.coral.model.validation;

import com.amazon.coral.model.BigDecimalModel;
import com.amazon.coral.model.BigIntegerModel;
import com.amazon.coral.model.BooleanModel;
import com.amazon.coral.model.CharacterModel;
import com.amazon.coral.model.DoubleModel;
import com.amazon.coral.model.FloatModel;
import com.amazon.coral.model.HttpLabelTraits;
import com.amazon.coral.model.HttpTraits;
import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.LongModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.ServiceOptionsTraits;
import com.amazon.coral.model.ShortModel;
import com.amazon.coral.model.SimpleModel;
import com.amazon.coral.model.StringModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.TimestampModel;
import com.amazon.coral.util.http.uri.InvalidPatternException;
import com.amazon.coral.util.http.uri.UriPattern;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This validator validates an {@link HttpTraits} is only applied to
 * {@link OperationModel}s, the verb is present and is one of the known
 * HTTP verbs, and the uri is a valid pattern.
 */
public final class HttpTraitsValidator extends TraitsAttachmentRestrictionValidator {


    private static final Logger log = LogManager.getLogger(HttpTraitsValidator.class);
    /**
     * Verbs are looked up after upper-casing, so entries here must stay upper-case.
     */
    private static final Set<String> VERBS;
    /**
     * Verbs whose requests are expected to carry a body. For any other verb, payload members on
     * the input warn, or throw when strict.
     */
    private static final Set<String> HAS_REQUEST_PAYLOAD;

    static {
        VERBS = new HashSet<>(Arrays.asList("GET", "HEAD", "POST", "PUT", "DELETE", "CONNECT",
                "OPTIONS", "TRACE", "PATCH"));
        HAS_REQUEST_PAYLOAD = new HashSet<>(Arrays.asList(
            "POST", "PUT", "PATCH", "OPTIONS"
        ));
    }

    private final ModelIndex index;
    private final boolean strict;
    /**
     * Maps a label name to the model carrying it, across the whole index. When two models share a
     * label, the later put replaces the earlier one.
     */
    private final HashMap<String, Model> httpLabels = new HashMap<>();

    /**
     * This map holds a mapping from every {@link OperationModel} to its containing
     * {@link ServiceModel}.
     */
    private final Map<OperationModel, ServiceModel> operationToService = new HashMap<>();

    /**
     * Creates an instance for validating usage of {@link HttpTraits}.
     *
     * @param index
     *            The {@link ModelIndex} for the model.
     */
    public HttpTraitsValidator(final ModelIndex index) {
        this(index, false);
    }

    /**
     * Creates an instance for validating usage of {@link HttpTraits}.
     * When `strict` is true, HTTP trait model errors that are otherwise only
     * logged as warnings are raised as a `ModelValidationException`.
     *
     * @param index The {@link ModelIndex} for the model.
     * @param strict Warnings are raised as errors with this flag is set to `true`.
     */
    public HttpTraitsValidator(final ModelIndex index, final boolean strict) {
        super(HttpTraits.class);
        if (index == null) {
            throw new IllegalArgumentException();
        }
        this.index = index;
        this.strict = strict;

        // Both maps are filled once here, so models added to the index after construction are
        // never seen.
        for (Model.Id id : index.getModels()) {
            Model model = index.getModel(id);
            HttpLabelTraits httpLabelTraits = model.getTraits(HttpLabelTraits.class);
            if (httpLabelTraits != null) {
                httpLabels.put(httpLabelTraits.getLabel(), model);
            }
        }

        // initialize the operationToService map.
        for (final Model.Id svcId : index.getModels(ServiceModel.class)) {
            final ServiceModel svc = (ServiceModel) index.getModel(svcId);
            for (final Model.Id opId : svc.getOperations()) {
                final OperationModel op = (OperationModel) index.getModel(opId);
                // An operation listed by several services maps to whichever service is visited
                // last.
                operationToService.put(op, svc);
            }
        }
    }

    @Override
    public void onOperationModel(final OperationModel operationModel) {
        final HttpTraits traits = operationModel.getTraits(HttpTraits.class);
        if (traits == null) {
            return;
        }
        // The verb check runs first and throws on null, so validateUri can call toUpperCase and
        // equals on the verb without null checks.
        validateVerb(traits.getVerb(), operationModel);
        validateUri(traits.getUri(), traits.getVerb(), operationModel);
    }

    @Override
    protected void error(final Model model) {
        throw new ModelValidationException("Http Traits error: Http traits "
                + "are currently supported only on \"Operation\" models. "
                + "Cannot attach traits to: " + model);
    }

    /**
     * Validates the HttpTraits verb.
     *
     * @param verb - the verb on the model.
     */
    private void validateVerb(final String verb, final OperationModel operationModel) {
        if (verb == null) {
            throw new ModelValidationException("Http Traits error: no verb provided for "
                    + operationModel.getId().getName());
        }
        if (!VERBS.contains(verb.toUpperCase())) {
            throw new ModelValidationException(
                    "Http Traits error: \"" + verb + "\" is not a valid verb.");
        }
    }

    /**
     * Validates that the uri pattern is valid:
     * <ul>
     *  <li>The URI must parse as a {@link UriPattern}.</li>
     *  <li>All labels must resolve to {@code HttpLabel}s.</li>
     *  <li>The URI must not conflict with another operation of the same
     *  service and verb.</li>
     * </ul>
     *
     * @param uri - the uri on the model.
     */
    private void validateUri(final String uri, final String verb, final OperationModel operationModel) {
        final ServiceModel service = operationToService.get(operationModel);
        // Operations outside any service default to AUTO routing and skip the conflict check
        // further down.
        ServiceOptionsTraits.RoutingMode routingMode = ServiceOptionsTraits.RoutingMode.AUTO;
        if (service != null) {
            final ServiceOptionsTraits optionsTraits = service.getTraits(ServiceOptionsTraits.class);
            routingMode = ServiceOptionsTraits.routingMode(optionsTraits);
        }

        final UriPattern pattern;
        try {
            // The other operations' URIs below are parsed with the same routing mode, so the two
            // patterns are comparable.
            if (routingMode == ServiceOptionsTraits.RoutingMode.SPECIFICITY) {
                pattern = UriPattern.forSpecificityRouting(uri);
            } else {
                pattern = new UriPattern(uri);
            }
        } catch (InvalidPatternException e) {
            throw new ModelValidationException(
                    e.getMessage() + " Model: " + operationModel);
        }

        // Each URI label must name an HttpLabel somewhere in the index, not necessarily a member
        // of this operation's input.
        final Iterable<String> labels = pattern.getLabels();
        for (String label : labels) {
            if (!httpLabels.containsKey(label)) {
                throw new ModelValidationException(
                        "Http traits error: '" + label + "' in URI '" + uri
                                + "' does not resolve to a defined HttpLabel.  "
                                + "Model: " + operationModel);
            }
        }
        if (operationModel.getInput() != null) {
            Model inputModel = index.getModel(operationModel.getInput());
            if (inputModel instanceof StructureModel) {
                StructureModel inputStructure = (StructureModel)inputModel;
                // Checks the reverse direction: every labelled input member must appear in the
                // URI. This only warns unless strict.
                validateLabelMembers(inputStructure, pattern, uri);

                // Requests whose verb does not carry a body should have no
                // payload members; this is only a warning unless strict.
                if (!HAS_REQUEST_PAYLOAD.contains(verb.toUpperCase())) {
                    final List<String> payloadMembers = getPayloadMembers(inputStructure);
                    if (!payloadMembers.isEmpty()) {
                        final String msg = String.format("HTTP %s requests should not have payloads, "
                        + "but \"%s\" has the following payload members: %s", verb, operationModel.getId().getName(),
                        payloadMembers);
                        warnOrThrow(msg);
                    }
                }
            }
        }
        // Path and query labels must target a simple type or a list of one; label models that are
        // not references are not type-checked.
        for (final String label : pattern.getPathPatternLabels()) {
            final Model model = httpLabels.get(label);
            if (model instanceof ReferenceModel) {
                final ReferenceModel r = (ReferenceModel)model;
                validateLabeledMemberType(index.getModel(r.getTarget()), label);
            }
        }
        for (final String label : pattern.getQueryPatternLabels()) {
            final Model model = httpLabels.get(label);
            if (model instanceof ReferenceModel) {
                final ReferenceModel r = (ReferenceModel)model;
                validateLabeledMemberType(index.getModel(r.getTarget()), label);
            }
        }

        if (service == null)  {
            return;
        }

        // Every operation repeats this scan, so each pair is compared from both sides. Only
        // operations with the same verb, ignoring case, are compared.
        for (final Model.Id opId : service.getOperations()) {
            if (operationModel.getId().equals(opId) ) {
                continue;
            }

            final OperationModel otherOperation = (OperationModel) index.getModel(opId);
            final HttpTraits otherTraits = otherOperation.getTraits(HttpTraits.class);
            if (otherTraits == null || !verb.equalsIgnoreCase(otherTraits.getVerb())) {
                continue;
            }

            // Under specificity routing only equivalent patterns are rejected; any other conflict
            // type is allowed.
            if (routingMode == ServiceOptionsTraits.RoutingMode.SPECIFICITY) {
                final UriPattern otherPattern = UriPattern.forSpecificityRouting(otherTraits.getUri());
                if (pattern.conflictType(otherPattern) == UriPattern.ConflictType.EQUIVALENT_CONFLICT) {
                    throw new ModelValidationException("Uri patterns [" + uri + ", " + otherTraits.getUri()
                                                               + "] conflict for Operations: [" + operationModel + ", "
                                                               + otherOperation + "]");
                }
            } else {
                // Other routing modes reject any overlap that conflictsWith reports.
                final UriPattern otherPattern = new UriPattern(otherTraits.getUri());

                if (pattern.conflictsWith(otherPattern)) {
                    throw new ModelValidationException("Uri patterns [" + uri + ", " + otherTraits.getUri()
                                                               + "] conflict for Operations: [" + operationModel + ", "
                                                               + otherOperation + "]");
                }
            }
        }

    }

    /**
     * This method validates that all members of the given {@code input} which
     * have an {@link HttpLabelTraits} attached to them have a related member
     * inside {@code pattern}.
     *
     * @param input The model to validate.
     * @param pattern The http pattern to check for its labels.
     * @param uri The uri to print in the error message.
     */
    private void validateLabelMembers(final StructureModel input, final UriPattern pattern,
                                      final String uri) {
        for (final CharSequence name : input.getMemberNames()) {
            final HttpLabelTraits label = input.getMemberModel(name).getTraits(HttpLabelTraits.class);
            if (label != null) {
                if (!hasHttpLabelWithName(pattern, label.getLabel())) {
                    warnOrThrow("Input member `" + name + "` has an HttpLabel trait of `" + label.getLabel()
                            + "` that is not present in the operation http:uri trait of `" + uri + "`. "
                            + "This type of issue was the root cause of a COE [ https://postmortems.example/69541 ] "
                            + "and we highly advise fixing it ASAP. "
                            + "Model: " + input.getId());
                }
            }
        }
    }

    /**
     * Compares by content so that any CharSequence label matches the String name.
     */
    private boolean hasHttpLabelWithName(final UriPattern pattern, final String labelName) {
        for (final CharSequence name : pattern.getLabels()) {
            if (labelName.contentEquals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets all the payload members from a StructureModel. A payload member is
     * one that does not have an HttpLabel trait.
     *
     * @param input A StructureModel.
     * @return A list of payload member names from a StructureModel.
     */
    private List<String> getPayloadMembers(StructureModel input) {
        List<String> members = new ArrayList<String>();
        for (final CharSequence name : input.getMemberNames()) {
            HttpLabelTraits label = input.getMemberModel(name).getTraits(HttpLabelTraits.class);
            if (label == null) {
                members.add(name.toString());
            }
        }
        return members;
    }

    /**
     * Accepts a listed simple type or a list whose member resolves to one. Anything else,
     * including a null target, warns or throws according to strict.
     */
    private void validateLabeledMemberType(final Model targetModel, final String label) {
        if (targetModel instanceof SimpleModel && isValidSimpleModel((SimpleModel)targetModel)) {
            return;
        } else if (targetModel instanceof ListModel) {
            final ListModel l = (ListModel)targetModel;
            final Model memberModel = index.getModel(l.getMemberModel().getTarget());
            if (memberModel instanceof SimpleModel && isValidSimpleModel((SimpleModel)memberModel)) {
                return;
            }
        }
        warnOrThrow(String.format(
                "Invalid type for label %s. HttpLabelTraits may not be applied to members with type %s", label, targetModel));
    }

    /**
     * Throws a validation exception if the strict flag is set otherwise logs
     * a warning.
     *
     * @param message Message to raise.
     */
    private void warnOrThrow(final String message) {
        if (strict) {
            throw new ModelValidationException(message);
        }
        log.warn(message);
    }

    /**
     * Only these kinds are accepted; any other SimpleModel subtype fails label validation.
     */
    private static boolean isValidSimpleModel(final SimpleModel model) {
        return model instanceof BigDecimalModel
            || model instanceof BigIntegerModel
            || model instanceof BooleanModel
            || model instanceof CharacterModel
            || model instanceof DoubleModel
            || model instanceof FloatModel
            || model instanceof IntegerModel
            || model instanceof LongModel
            || model instanceof ShortModel
            || model instanceof StringModel
            || model instanceof TimestampModel;
    }
}

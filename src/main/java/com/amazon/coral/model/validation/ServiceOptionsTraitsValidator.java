/*
 * For a service model carrying ServiceOptionsTraits, checks that its two routing settings are
 * accepted by the isValid method of the matching enum, and stops with a ModelValidationException
 * at the first invalid one. Services without the traits pass untouched.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.ServiceOptionsTraits;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Validate {@link ServiceOptionsTraits}
 */
public final class ServiceOptionsTraitsValidator extends AbstractModelVisitor {

    @Override
    public void onServiceModel(ServiceModel serviceModel) {
        ServiceOptionsTraits serviceOptionsTraits = serviceModel.getTraits(ServiceOptionsTraits.class);

        if (serviceOptionsTraits == null) {
            return;
        }

        // This setting is checked before the routing mode, so when both are invalid only this one
        // is reported.
        String specificityRoutingDisabled = serviceOptionsTraits.specificityRoutingDisabled();
        if (!ServiceOptionsTraits.DisableSpecificityRoutingMode.isValid(specificityRoutingDisabled)) {
            // The error lists every enum constant's toString joined by commas with no spaces; for
            // constants A, B and C the list reads A,B,C.
            String validValues = Arrays.stream(ServiceOptionsTraits.DisableSpecificityRoutingMode.values())
                                       .map(Objects::toString)
                                       .collect(Collectors.joining(","));
            throw new ModelValidationException(String.format(
                    "ServiceOptions trait model element `specificityRoutingDisabled` has an invalid value: `%s`, valid values are: %s",
                    specificityRoutingDisabled, validValues));
        }

        // This is the same check and message shape as above, using the RoutingMode enum.
        String specificityRoutingMode = serviceOptionsTraits.routingMode();
        if(!ServiceOptionsTraits.RoutingMode.isValid(specificityRoutingMode)) {
            String validValues = Arrays.stream(ServiceOptionsTraits.RoutingMode.values())
                                       .map(Objects::toString)
                                       .collect(Collectors.joining(","));
            throw new ModelValidationException(String.format(
                    "ServiceOptions trait model element `specificityRoutingMode` has an invalid value: `%s`, valid values are: %s",
                    specificityRoutingMode, validValues));
        }
    }
}

package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.ServiceOptionsTraitsValidator;

import java.util.Objects;

/**
 * Service-wide options for routing HTTP requests to operations. Both values are kept as written
 * and checked by the validator; either may be absent.
 */
@Trait(name = "serviceoptions", targets = ServiceModel.class)
@UseTraitValidator(ServiceOptionsTraitsValidator.class)
public class ServiceOptionsTraits extends AbstractTraits {

    /**
     * How request URIs are matched to operations. Under SPECIFICITY, overlapping URI patterns are
     * allowed and the most specific one wins; AUTO allows no overlap.
     */
    public enum RoutingMode {
        AUTO,
        SPECIFICITY;

        /**
         * Absent (null) is valid; otherwise the name of a value, ignoring case.
         */
        public static boolean isValid(final String value) {
            return value == null || parse(value, values()) != null;
        }
    }

    /**
     * Whether specificity routing is turned off for the service.
     */
    public enum DisableSpecificityRoutingMode {
        TRUE,
        FALSE;

        /**
         * Absent (null) is valid; otherwise the name of a value, ignoring case.
         */
        public static boolean isValid(final String value) {
            return value == null || parse(value, values()) != null;
        }
    }

    private final String specificityRoutingDisabled;
    private final String routingMode;

    @ValidTraitOr({@ValidTrait(requires = {}), @ValidTrait(requires = "specificityroutingdisabled"),
            @ValidTrait(requires = "routingmode"),
            @ValidTrait(requires = {"specificityroutingdisabled", "routingmode"})})
    public ServiceOptionsTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "specificityroutingdisabled") final String specificityRoutingDisabled,
            @TraitProperty(name = "routingmode") final String routingMode) {
        super(type, target, namespace, source);
        this.specificityRoutingDisabled = specificityRoutingDisabled;
        this.routingMode = routingMode;
    }

    @TraitProperty(name = "specificityroutingdisabled")
    public String specificityRoutingDisabled() {
        return specificityRoutingDisabled;
    }

    @TraitProperty(name = "routingmode")
    public String routingMode() {
        return routingMode;
    }

    /**
     * The routing mode of a service: AUTO when there are no options, specificity routing is
     * disabled, or no valid routing mode is set.
     */
    public static RoutingMode routingMode(final ServiceOptionsTraits traits) {
        if (traits == null || parse(traits.specificityRoutingDisabled(),
                DisableSpecificityRoutingMode.values()) == DisableSpecificityRoutingMode.TRUE) {
            return RoutingMode.AUTO;
        }
        final RoutingMode mode = parse(traits.routingMode(), RoutingMode.values());
        return mode == null ? RoutingMode.AUTO : mode;
    }

    private static <E extends Enum<E>> E parse(final String value, final E[] values) {
        for (E e : values) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServiceOptionsTraits)) {
            return false;
        }
        final ServiceOptionsTraits r = (ServiceOptionsTraits) o;
        return Objects.equals(specificityRoutingDisabled, r.specificityRoutingDisabled)
                && Objects.equals(routingMode, r.routingMode) && super.equals(o);
    }
}

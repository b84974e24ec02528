package com.amazon.coral.service;

/**
 * A component of a handler chain that can describe its own configuration.
 */
public interface ChainComponent {

    /**
     * A description of this component and some of its configuration that may be relevant to customers. Configuration
     * that contains secrets or would otherwise be sensitive to serialize must not be included here.
     * <p>
     * Subclasses should override this method with {@code SimpleConfigurationRepresentation.of(getClass(), <type>, <>);}
     * where the recursive structure should be returned from their corresponding Config call.
     *
     * @return description
     */
    default SimpleConfigurationRepresentation describe() {
        // By default this reports only the runtime class and a generic type with no children, so
        // no configuration values are exposed.
        return SimpleConfigurationRepresentation.of(
            this.getClass(),
            SimpleConfigurationRepresentation.Type.DefaultChainComponent);
    }

}

package com.amazon.coral.client;

/**
 * A client feature, known by its id.
 */
public interface Feature {

    Id getId();

    /**
     * The id of a feature: its name, equal to the {@link FeatureInfo} name of its assembler.
     */
    final class Id {
        private final String id;

        public Id(final String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }
}

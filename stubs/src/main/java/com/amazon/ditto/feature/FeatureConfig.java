// Stand-in for com.amazon.ditto.feature.FeatureConfig of the Ditto JSON library, which no registry
// serves: the serialization features; here only the model index they apply to. Only the members
// this project calls.
package com.amazon.ditto.feature;

import com.amazon.coral.model.ModelIndex;

/**
 * The features of a serialization.
 */
public class FeatureConfig {
    private final ModelIndex index;

    private FeatureConfig(final ModelIndex index) {
        this.index = index;
    }

    /**
     * @return the model index the features apply to
     */
    public ModelIndex getModelIndex() {
        return index;
    }

    /**
     * Builds a {@link FeatureConfig}.
     */
    public static class Builder {
        private final ModelIndex index;

        public Builder(final ModelIndex index) {
            this.index = index;
        }

        public FeatureConfig build() {
            return new FeatureConfig(index);
        }
    }
}

package com.amazon.coral.model;

import java.nio.file.Path;

/**
 * Adds default traits to the models of another factory's index. {@link FaultTraitsDefaulter} runs
 * first, since the other defaulters read the fault traits it sets.
 */
public class TraitsDefaultingModelIndexFactory implements ModelIndexFactory {

    private final ModelIndexFactory factory;

    /**
     * @param generatorConfigDir the generator's configuration directory, may be null
     * @param factory the factory of the index to default
     */
    public TraitsDefaultingModelIndexFactory(final Path generatorConfigDir, final ModelIndexFactory factory) {
        if (factory == null) {
            throw new IllegalArgumentException();
        }
        this.factory = factory;
    }

    @Override
    public ModelIndex newModelIndex() {
        final ModelIndex index = factory.newModelIndex();
        index.accept(new FaultTraitsDefaulter());
        index.accept(new HttpErrorTraitsDefaulter(index));
        index.accept(new BsfErrorTraitsDefaulter(index));
        index.accept(new AwsTraitsDefaulter(index));
        index.accept(new BsfTraitsDefaulter(index));
        index.accept(new CodigoTraitsDefaulter());
        return index;
    }
}

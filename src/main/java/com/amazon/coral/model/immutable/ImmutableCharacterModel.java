package com.amazon.coral.model.immutable;

import com.amazon.coral.model.CharacterModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * An immutable CharacterModel
 *
 */
public class ImmutableCharacterModel
    extends ImmutableModel
    implements CharacterModel {

    /**
     * Create an ImmutableCharacterModel
     *
     * @param toCopy The CharacterModel to be copied.
     */
    public ImmutableCharacterModel(CharacterModel toCopy) {
        super(toCopy);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Dispatches to onCharacterModel so visitors receive this immutable copy, not the source
        // model.
        visitor.onCharacterModel(this);
    }

}

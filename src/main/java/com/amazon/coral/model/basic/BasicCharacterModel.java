/*
 * Passes CharacterModel.class to BasicModel as its model type and dispatches any visitor to
 * onCharacterModel with itself.
 */
package com.amazon.coral.model.basic;

import com.amazon.coral.model.CharacterModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * <p>A basic CharacterModel implementation.</p>
 */
public class BasicCharacterModel extends BasicModel implements CharacterModel {

    public BasicCharacterModel() {
        super(CharacterModel.class);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onCharacterModel(this);
    }
}

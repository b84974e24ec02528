package com.amazon.coral.model.xml;

import com.amazon.coral.model.Model;

/**
 * Makes the model id that a name written in definition element d stands for.
 */
public interface ModelIdGenerationStrategy {

    Model.Id createId(Definition root, Definition d, String name);
}

package com.amazon.coral.model.validation;

import com.amazon.coral.model.CodigoLocationTraits;
import com.amazon.coral.model.Model;

/**
 * A Codigo location is a relative path {@code <dir>/<file>} (the file may be left empty), as the
 * defaulting of the Codigo dir and file traits reads it.
 */
public final class CodigoLocationTraitsValidator extends MultiplexingValidator {

    @Override
    protected void validate(final Model model) {
        final CodigoLocationTraits traits = model.getTraits(CodigoLocationTraits.class);
        if (traits != null && traits.getLocation().indexOf('/') <= 0) {
            throw new ModelValidationException("CodigoLocation \"" + traits.getLocation()
                    + "\" is not a relative path <dir>/<file> for model " + model);
        }
    }
}

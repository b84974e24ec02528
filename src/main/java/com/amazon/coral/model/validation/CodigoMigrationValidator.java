package com.amazon.coral.model.validation;

import com.amazon.coral.model.CodigoDirTraits;
import com.amazon.coral.model.CodigoFileTraits;
import com.amazon.coral.model.CodigoLocationTraits;
import com.amazon.coral.model.Model;

/**
 * A model moving from a Codigo location to the dir and file traits that replace it may carry
 * both, but they must agree: the dir is the location up to its first '/', and the file is the
 * whole location when the location names one.
 */
public final class CodigoMigrationValidator extends MultiplexingValidator {

    @Override
    protected void validate(final Model model) {
        final CodigoLocationTraits location = model.getTraits(CodigoLocationTraits.class);
        if (location == null) {
            return;
        }
        final String path = location.getLocation();
        final int slash = path.indexOf('/');
        final CodigoDirTraits dir = model.getTraits(CodigoDirTraits.class);
        final CodigoFileTraits file = model.getTraits(CodigoFileTraits.class);
        if ((dir != null && !dir.getDir().equals(slash < 0 ? path : path.substring(0, slash)))
                || (file != null && slash < path.length() - 1 && !file.getFile().equals(path))) {
            throw new ModelValidationException("CodigoLocation \"" + path + "\" of model " + model
                    + " disagrees with its CodigoDirTraits or CodigoFileTraits");
        }
    }
}

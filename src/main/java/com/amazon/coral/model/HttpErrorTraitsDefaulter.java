/*
 * Gives structure models that carry ExceptionTraits a default httperror trait, passed to
 * defaultTraits: 400 when the model has no FaultTraits, 500 when it has them.
 */
package com.amazon.coral.model;

public class HttpErrorTraitsDefaulter extends AbstractTraitsDefaulter {
    private final ModelIndex index;

    public HttpErrorTraitsDefaulter(final ModelIndex index) {
        if (index == null) {
            throw new IllegalArgumentException();
        }
        this.index = index;
    }

    @Override
    public void onStructureModel(final StructureModel m) {
        // Structures without ExceptionTraits receive no httperror default.
        if (m.getTraits(ExceptionTraits.class) == null) {
            return;
        }

        final HttpErrorTraits e;
        if (m.getTraits(FaultTraits.class) == null) {
            e = new HttpErrorTraits(400);
        } else {
            e = new HttpErrorTraits(500);
        }
        defaultTraits(m, e);
    }

}

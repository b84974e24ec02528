/*
 * Holds a frozen copy of a map model, wrapping both key and value references in
 * ImmutableReferenceModel copies alongside the id, type and traits the superclass copies; equality
 * checks key, then value, then the superclass fields.
 */
package com.amazon.coral.model.immutable;

import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.ReferenceModel;

/**
 * An immutable MapModel.
 *
 */
public class ImmutableMapModel
    extends ImmutableModel
    implements MapModel {

    private final ReferenceModel key;
    private final ReferenceModel value;

    /**
     * Create an ImmutableMapModel.
     *
     * @param toCopy The MapModel to be copied.
     */
    public ImmutableMapModel(MapModel toCopy) {
        super(toCopy);
        // Key and value are each copied in turn, each copy reading id, type, traits and target
        // from the source at this moment rather than keeping the source's references.
        this.key = new ImmutableReferenceModel(toCopy.getKeyModel());
        this.value = new ImmutableReferenceModel(toCopy.getValueModel());
    }

    @Override
    public ReferenceModel getKeyModel() {
        return key;
    }

    @Override
    public ReferenceModel getValueModel() {
        return value;
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onMapModel(this);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof ImmutableMapModel))
            return false;
        ImmutableMapModel m = (ImmutableMapModel)o;
        if (!getKeyModel().equals(m.getKeyModel()))
            return false;
        if (!getValueModel().equals(m.getValueModel()))
            return false;
        return super.equals(o);
    }
}

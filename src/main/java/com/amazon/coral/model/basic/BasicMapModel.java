package com.amazon.coral.model.basic;

import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.ReferenceModel;

/**
 * <p>A basic MapModel implementation.</p>
 *
 */
public class BasicMapModel extends BasicModel implements MapModel {

    /**
     * Key and value start as the shared NONE reference, so neither getter returns null before a
     * setter runs.
     */
    private ReferenceModel key = BasicReferenceModel.NONE;
    private ReferenceModel value = BasicReferenceModel.NONE;

    /**
     * {@inheritDoc}
     */
    public BasicMapModel() {
        super(MapModel.class);
    }

    @Override
    public ReferenceModel getKeyModel() {
        return key;
    }

    @Override
    public ReferenceModel getValueModel() {
        return value;
    }

    /**
     * Sets the key model associated with the map model.
     * @param key model
     * @throws IllegalArgumentException if key is null
     */
    public void setKeyModel(ReferenceModel key) {
        // Rejecting null keeps equals free to call getKeyModel().equals and getValueModel().equals
        // without null checks.
        if(key == null)
            throw new IllegalArgumentException();
        this.key = key;
    }

    /**
     * Sets the value model associated with the map model.
     * @param value model
     * @throws IllegalArgumentException if value is null
     */
    public void setValueModel(ReferenceModel value) {
        if(value == null)
            throw new IllegalArgumentException();
        this.value = value;
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onMapModel(this);
    }

    /**
     * {@inheritDoc}
     * <p>Compares the traits, id, key and value models.</p>
     */
    @Override
    public boolean equals(Object o) {
        if(o == this)
            return true;
        if (!(o instanceof MapModel))
            return false;

        MapModel m = (MapModel)o;

        // Key and value are compared before the traits, id and type checks in BasicModel.equals.
        if(!getKeyModel().equals(m.getKeyModel()))
            return false;

        if(!getValueModel().equals(m.getValueModel()))
            return false;

        return super.equals(o);
    }
}

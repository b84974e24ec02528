package com.amazon.coral.model.basic;

import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.StringModel;

/**
 * <p>A basic StringModel implementation.</p>
 *
 */
public class BasicStringModel extends BasicModel implements StringModel {

    /**
     * Constant default value for encoding.
     */
    public static final String DEFAULT_ENCODING = "utf-8";

    /**
     * Defaults to "utf-8", so getEncoding never returns null.
     */
    private String encoding = DEFAULT_ENCODING;

    /**
     * {@inheritDoc}
     */
    public BasicStringModel() {
        super(StringModel.class);
    }

    @Override
    public String getEncoding() {
        return encoding;
    }

    /**
     * Sets the encoding for this model.
     * @param encoding of StringModel
     * @throws IllegalArgumentException if encoding is null
     */
    public void setEncoding(String encoding) {
        if(encoding == null)
            throw new IllegalArgumentException();
        this.encoding = encoding;
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onStringModel(this);
    }

    /**
     * {@inheritDoc}
     * <p>Compares the traits, id and encoding.</p>
     */
    @Override
    public boolean equals(Object o) {
        if(o == this)
            return true;
        if (!(o instanceof StringModel))
            return false;

        StringModel s = (StringModel)o;

        // Exact, case-sensitive match: "utf-8" and "UTF-8" count as different.
        if(!getEncoding().equals(s.getEncoding()))
            return false;

        // Encoding is not in the hash; equal models still match on id and type there.
        return super.equals(s);
    }
}

/*
 * Immutable copy of a StringModel that also keeps the source's encoding. Visitors go to
 * onStringModel, and equality requires both the base comparison and equal encodings.
 */
package com.amazon.coral.model.immutable;

import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.StringModel;

public class ImmutableStringModel extends ImmutableModel implements StringModel {

    private final String encoding;

    public ImmutableStringModel(StringModel toCopy) {
        super(toCopy);
        this.encoding = toCopy.getEncoding();
    }

    public String getEncoding() {
        return encoding;
    }

    public void accept(ModelVisitor visitor) {
        visitor.onStringModel(this);
    }

    @Override
    public boolean equals(Object o) {
        if ( o == this ) {
            return true;
        }
        if ( ( o instanceof ImmutableStringModel ) == false ) {
            return false;
        }
        ImmutableStringModel s = (ImmutableStringModel)o;
        // Because of short-circuiting, encodings are compared only after super.equals holds. A
        // null encoding on this object then throws NullPointerException.
        return super.equals(s) && getEncoding().equals(s.getEncoding());
    }

}

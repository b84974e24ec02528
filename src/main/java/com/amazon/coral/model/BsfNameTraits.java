/*
 * Trait carrying a single name string under the property "name", for any model. BsfTraitsDefaulter
 * sets it on references and on exception message members. A null name is stored as empty, so
 * equals can compare names directly before the target and type check.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.Model.Id;

@Trait(name = "bsfname", targets = Model.class)
public class BsfNameTraits extends AbstractTraits {

    private final String name;
    
    public BsfNameTraits(String name) {
        this(BsfNameTraits.class, Id.NONE, "", "N/A", name);
    }
    
    /**
     * name is the single property this constructor requires.
     */
    @ValidTrait(requires = {"name"})
    public BsfNameTraits(Class<? extends Traits> type, Id target, String namespace,
            String source, @TraitProperty(name = "name") String name) {
        super(type, target, namespace, source);
        this.name = nullToEmpty(name);
    }

    @TraitProperty(name = "name")
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BsfNameTraits)) {
            return false;
        }
        BsfNameTraits b = (BsfNameTraits)o;
        if (!getName().equals(b.getName())) {
            return false;
        }
        return super.equals(o);
    }
}

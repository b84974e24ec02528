/*
 * Trait carrying a class name under the property "class", for any model. BsfTraitsDefaulter
 * derives one for each structure that lacks it. A null class name becomes empty so equals can call
 * equals on it directly. Two traits match when their class names, targets and types all match.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.Model.Id;

@Trait(name = "bsf", targets = Model.class)
public class BsfTraits extends AbstractTraits {

    private final String className;
    
    public BsfTraits(String className) {
        this(BsfTraits.class, Id.NONE, "", "N/A", className);
    }
    
    @ValidTrait(requires = {"class"})
    public BsfTraits(Class<? extends Traits> type, Id target, String namespace,
            String source, @TraitProperty(name = "class") String className) {
        super(type, target, namespace, source);
        this.className = nullToEmpty(className);
    }

    @TraitProperty(name = "class")
    public String getClassName() {
        return className;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BsfTraits)) {
            return false;
        }
        BsfTraits b = (BsfTraits)o;
        if (!getClassName().equals(b.getClassName())) {
            return false;
        }
        return super.equals(o);
    }
}

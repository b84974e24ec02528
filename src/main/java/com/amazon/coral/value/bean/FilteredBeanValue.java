package com.amazon.coral.value.bean;

/**
 * A bean value whose bean is a filtered copy of another bean value's; the unfiltered one is kept.
 */
public class FilteredBeanValue extends BeanValue {
    private final BeanValue unfiltered;

    public FilteredBeanValue(Object filtered, BeanValue unfiltered) {
        super(filtered);
        this.unfiltered = unfiltered;
    }

    public BeanValue getUnfilteredBeanValue() {
        return unfiltered;
    }
}

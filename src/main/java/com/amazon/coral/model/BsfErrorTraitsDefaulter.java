/*
 * Gives exception structures a default BsfErrorTraits: ServiceFailure when the structure also
 * carries FaultTraits, otherwise BadArgs. Structures without ExceptionTraits are left alone.
 */
package com.amazon.coral.model;

public class BsfErrorTraitsDefaulter extends AbstractTraitsDefaulter {

    private final ModelIndex index;
    
    public BsfErrorTraitsDefaulter(ModelIndex index) {
        if (index == null) {
            throw new IllegalArgumentException();
        }
        this.index = index;
    }
    
    @Override
    public void onStructureModel(StructureModel m) {

        if (m.getTraits(ExceptionTraits.class) == null) {
            return;
        }
        
        // if fault is specified, assume ServiceFailure
        BsfErrorTraits e;
        if (m.getTraits(FaultTraits.class) == null) {
            e = new BsfErrorTraits(BsfErrorTraits.Error.BadArgs);
        } else {
            e = new BsfErrorTraits(BsfErrorTraits.Error.ServiceFailure);
        }
        
        defaultTraits(m, e);
    }
}

/*
 * Fills in Bsf traits while walking models. Each structure without BsfTraits gets one derived from
 * its default Java class name, and each reference without BsfNameTraits gets one from its id name.
 * In exception structures, a member named Message may be given the Bsf name message.
 * onReferenceModel continues the walk by visiting each reference's target with this defaulter.
 */
package com.amazon.coral.model;

import com.amazon.coral.model.basic.BasicModel;
import com.amazon.coral.model.defaults.DefaultJavaClassname;

class BsfTraitsDefaulter extends AbstractTraitsDefaulter {

    private final DefaultJavaClassname defaults = new DefaultJavaClassname();
    private final ModelIndex index;
    
    public BsfTraitsDefaulter(ModelIndex index) {
        if (index == null) {
            throw new IllegalArgumentException();
        }
        this.index = index;
    }
    
    @Override
    public void onStructureModel(StructureModel m) {
        
        BsfTraits t = m.getTraits(BsfTraits.class);
        if (t == null) { // derive the bsf class name from the default Java class name
            String bsfName = defaults.newJavaClassname(m);
            // A name starting with this prefix loses its first four characters, meaning its
            // leading segment and dot. Any other name gets a fixed segment prepended. Both
            // branches therefore yield a name that begins with the same segment.
            if (bsfName.startsWith("com.amazon.")) {
                bsfName = bsfName.substring(4);
            } else {
                bsfName = "amazon." + bsfName;
            }
            BsfTraits bt = new BsfTraits(bsfName);
            defaultTraits(m, bt);
        }
        
        if (m.getTraits(ExceptionTraits.class) != null) {
            // No default is needed once some member is already called message, either through a
            // BsfNameTraits or, when it has none, by its own member name.
            boolean produceDefault = true;
            for (CharSequence member : m.getMemberNames()) {
                ReferenceModel memberModel = m.getMemberModel(member);
                BsfNameTraits bnt = memberModel.getTraits(BsfNameTraits.class);
                if (null != bnt && bnt.getName().equals("message")) {
                    produceDefault = false;
                    break;
                }
                if ("message".contentEquals(member) && null == bnt) {
                    produceDefault = false;
                    break;
                }
            }
            if (produceDefault) {
                // Only a member literally named Message is changed, and only when it has no
                // BsfNameTraits or one that still reads Message, such as the default
                // onReferenceModel derives from an id named Message. The trait is set directly on
                // the BasicModel rather than through defaultTraits.
                ReferenceModel memberRefModel = m.getMemberModel("Message");
                if (null != memberRefModel) {
                    BsfNameTraits bnt = memberRefModel.getTraits(BsfNameTraits.class);
                    if (null != bnt && !bnt.getName().equals("Message")) {
                        return;
                    }
                    BsfNameTraits bsfNameTraits = new BsfNameTraits("message");
                    ((BasicModel)memberRefModel).setTraits(bsfNameTraits);
                    return;
                }
            }
            return;
        }
    }
    
    @Override
    public void onReferenceModel(ReferenceModel referenceModel) {
        BsfNameTraits t = referenceModel.getTraits(BsfNameTraits.class);
        if (t == null) {
            String name = referenceModel.getId().getName();
            BsfNameTraits bt = new BsfNameTraits(name);
            defaultTraits(referenceModel, bt);
        }
        // Visiting the target carries the walk from a reference to the model it points at, so
        // models reached only through references are processed as well.
        Model target = index.getModel(referenceModel.getTarget());
        target.accept(this);
    }
}

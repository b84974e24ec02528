/*
 * Builds an immutable snapshot of a StructureModel: its parent id, whether it is concrete, and
 * each member's reference model wrapped in a new ImmutableReferenceModel. A map keyed by the
 * member name's String form serves lookups by name. A separate list keeps the names in the
 * source's order for getMemberNames. Equality checks concreteness, then parent, then members
 * pairwise in order, and finally the base comparison.
 */
package com.amazon.coral.model.immutable;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ImmutableStructureModel extends ImmutableModel implements StructureModel {

    private final Map<String, ReferenceModel> members;
    private final List<String> memberNamesList;
    private final Model.Id parent;
    private final boolean concrete;

    public ImmutableStructureModel(StructureModel toCopy) {
        super(toCopy);

        this.parent = toCopy.getParent();
        this.concrete = toCopy.isConcrete();

        // Each name is turned into a String, so every map key and list entry is a String whatever
        // CharSequence type the source returned.
        Map<String, ReferenceModel> members = new HashMap<String, ReferenceModel>();
        List<String> memberNames = new ArrayList<String>();
        for ( CharSequence memberName : toCopy.getMemberNames() ) {
            ImmutableReferenceModel reference = new ImmutableReferenceModel(toCopy.getMemberModel(memberName));
            String memberNameStr = memberName.toString();
            members.put(memberNameStr, reference);
            // If the source repeats a name, the later reference overwrites the map entry, but the
            // name appears twice in the list.
            memberNames.add(memberNameStr);
        }
        this.members = Collections.unmodifiableMap(members);
        this.memberNamesList = Collections.unmodifiableList(memberNames);
    }

    public boolean isConcrete() {
        return concrete;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Iterable<CharSequence> getMemberNames() {
        // The double cast through the raw type reuses the List<String> as an
        // Iterable<CharSequence> without copying. This is sound because String implements
        // CharSequence and the list is unmodifiable.
        return (Iterable<CharSequence>) (Iterable) memberNamesList;
    }

    public ReferenceModel getMemberModel(CharSequence name) {
        // Lookup depends on the argument's equals and hashCode matching those of String. A String
        // name finds its member, but a StringBuilder with the same characters does not, and an
        // unknown name returns null.
        return members.get(name);
    }

    public Model.Id getParent() {
        return parent;
    }

    public void accept(ModelVisitor visitor) {
        visitor.onStructureModel(this);
    }

    @Override
    public boolean equals(Object o) {
        if ( o == this ) {
            return true;
        }
        if ( ( o instanceof ImmutableStructureModel ) == false ) {
            return false;
        }
        ImmutableStructureModel s = (ImmutableStructureModel)o;
        if ( isConcrete() != s.isConcrete() ) {
            return false;
        }
        if ( Objects.equals(getParent(), s.getParent()) == false ) {
            return false;
        }
        Iterator<CharSequence> i = getMemberNames().iterator();
        Iterator<CharSequence> j = s.getMemberNames().iterator();
        // Members are compared pairwise in order, names included, so the same members in another
        // order count as unequal.
        while ( i.hasNext() && j.hasNext() ) {
            CharSequence name = i.next();
            // The names are compared before the member models, so the lookup on the other
            // structure uses a name that it is known to contain.
            if ( name.equals(j.next()) == false || getMemberModel(name).equals(s.getMemberModel(name)) == false ) {
                return false;
            }
        }
        // A leftover element means one structure has more members; for example, [a, b] against [a]
        // is unequal.
        if ( i.hasNext() || j.hasNext() ) {
            return false;
        }
        return super.equals(o);
    }

}

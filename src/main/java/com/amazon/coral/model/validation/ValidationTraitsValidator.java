/*
 * Warns, without failing validation, when Length, Pattern, Range, Required or Enum traits sit on a
 * list member or on a map key or value. For each collection it checks both the member reference
 * and the model that reference targets, logs one warning for each offending trait and adds it to a
 * running count. The count belongs to the instance and is never reset, so getNumErrors reports the
 * total over every model this instance has visited.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.EnumTraits;
import com.amazon.coral.model.LengthTraits;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.PatternTraits;
import com.amazon.coral.model.RangeTraits;
import com.amazon.coral.model.RequiredTraits;
import com.amazon.coral.model.Traits;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Knows about all traits that specify a runtime validation.  These traits
 * are invalid if attached directly to Map keys / values, or List members.
 */
public class ValidationTraitsValidator extends AbstractModelVisitor {

    private final ModelIndex index;
    private final Logger log = LogManager.getLogger(ValidationTraitsValidator.class);
    private int numErrors = 0;

    /**
     * The order of this list sets the order of the warnings logged for a single model.
     */
    private static List<Class<? extends Traits>> ILLEGAL_COLLECTION_MEMBER_TRAITS = new ArrayList<Class<? extends Traits>>() {{
        add(LengthTraits.class);
        add(PatternTraits.class);
        add(RangeTraits.class);
        add(RequiredTraits.class);
        add(EnumTraits.class);
    }};

    public ValidationTraitsValidator(final ModelIndex index) {
        if (index == null) throw new IllegalArgumentException();
        this.index = index;
    }

    @Override
    public void onListModel(final ListModel model) {
        // The target is resolved through the index so that traits on the referenced type count as
        // well as traits on the reference itself; a member reference with RangeTraits whose target
        // has LengthTraits gives two warnings.
        Model memberModel = index.getModel(model.getMemberModel().getTarget());
        validateMemberModel(model.getMemberModel(), model.getId());
        validateMemberModel(memberModel, model.getId());
    }

    @Override
    public void onMapModel(final MapModel model) {
        Model keyModel = index.getModel(model.getKeyModel().getTarget());
        Model valueModel = index.getModel(model.getValueModel().getTarget());
        validateMemberModel(model.getKeyModel(), model.getId());
        validateMemberModel(model.getValueModel(), model.getId());
        // Key and value references are checked before their targets, four calls in all, and each
        // call can add several warnings.
        validateMemberModel(keyModel, model.getId());
        validateMemberModel(valueModel, model.getId());
    }

    private void validateMemberModel(final Model model, final Model.Id parentModelId) {
        for(Class<? extends Traits> traitClass : ILLEGAL_COLLECTION_MEMBER_TRAITS) {
            // Each class is looked up separately, so one model can add up to five errors.
            Traits traits = model.getTraits(traitClass);
            if (traits != null) {
                addError(traits, model.getId(), parentModelId);
            }
        }
    }

    private void addError(final Traits trait, final Model.Id id, final Model.Id parentModelId) {
        if (trait == null) throw new IllegalArgumentException();

        log.warn(trait.getTraitsType().getSimpleName() + " traits cannot be attached directly to members of Lists or Maps.  " +
                 "You will need to write code to perform this validation yourself.  " +
                 "This validation rule will still appear in your generated WSDL file.  " +
                 "Invalid model is " 
                 + id + " which is a member of " 
                 + " model " + parentModelId);
        // Counts instead of throwing; what to do with the total is left to whoever calls
        // getNumErrors.
        ++numErrors;
    }

    protected int getNumErrors() {
        return numErrors;
    }
}

package com.amazon.coral.model.validation;

import com.amazon.coral.model.CorsTraits;
import com.amazon.coral.model.ServiceModel;

/**
 * Simple validation which ensures that CORS traits are attached correctly and the maxAge parameter is non negative. I.e. CORS is only 
 * available at service level and Max age has to be non negative number.
 *
 */
public class CorsTraitsValidator extends TraitsAttachmentRestrictionValidator{
    
    public CorsTraitsValidator() {
        // The superclass is given CorsTraits for the attachment restriction, and only maxAge is
        // checked here.
        super(CorsTraits.class);
    }
    
    @Override
    public void onServiceModel(ServiceModel model) {
        CorsTraits corsTraits = model.getTraits(CorsTraits.class);
        if (corsTraits == null) {
            return;
        }
        int maxAge = corsTraits.getMaxAge();
        // Zero is allowed, and only a negative max age fails.
        if (maxAge < 0) {
            throw new ModelValidationException("max age has to be non-negative source, failed at: " + model); 
        }
    }
}

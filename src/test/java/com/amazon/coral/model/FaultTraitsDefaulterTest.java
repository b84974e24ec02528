/*
 * Applies FaultTraitsDefaulter to an exception structure carrying the given error traits, then
 * checks whether fault traits were added.
 */
package com.amazon.coral.model;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.amazon.coral.model.basic.BasicStructureModel;

public class FaultTraitsDefaulterTest {

    private static StructureModel exception(Traits... traits) {
        BasicStructureModel m = new BasicStructureModel();
        m.setId(new Model.Id("Err", "com.example#"));
        // Every sample is made an exception through ExceptionTraits first; the setTraits calls in
        // the loop then add further trait kinds.
        m.setTraits(new ExceptionTraits(ExceptionTraits.class, Model.Id.NONE, "", "N/A"));
        for (Traits t : traits) {
            m.setTraits(t);
        }
        m.accept(new FaultTraitsDefaulter());
        return m;
    }

    @Test
    public void defaultsFaultOnlyWhenErrorTraitsBlameTheServiceAlone() {
        // An HTTP 503 and a SOAP 1.2 error with code 500 both gain fault traits, while
        // BsfErrorTraits BadArgs does not. Adding BadArgs alongside a 503 also prevents the
        // default, and a structure with no error traits gains none.
        assertNotNull(exception(new HttpErrorTraits(503)).getTraits(FaultTraits.class));
        assertNotNull(exception(new AwsSoap12ErrorTraits("E", 500, false)).getTraits(FaultTraits.class));
        assertNull(exception(new BsfErrorTraits(BsfErrorTraits.Error.BadArgs)).getTraits(FaultTraits.class));
        assertNull(exception(new HttpErrorTraits(503),
                new BsfErrorTraits(BsfErrorTraits.Error.BadArgs)).getTraits(FaultTraits.class));
        assertNull(exception().getTraits(FaultTraits.class));
    }
}

/*
 * Checks the default conversion helper's string round trips for integer, boolean and timestamp
 * models. Also checks that a malformed integer string raises a serialization exception.
 */
package com.amazon.coral.service.http;

import static org.junit.Assert.assertEquals;

import com.amazon.coral.model.SimpleModel;
import com.amazon.coral.model.basic.BasicBooleanModel;
import com.amazon.coral.model.basic.BasicIntegerModel;
import com.amazon.coral.model.basic.BasicTimestampModel;
import com.amazon.coral.transmute.SerializationException;

import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class SimpleConversionHelperTest {

    private final SimpleConversionHelper helper = SimpleConversionHelper.Default.get();

    @Test
    public void numberBooleanAndTimestampToAndFromStrings() {
        SimpleModel integer = new BasicIntegerModel();
        assertEquals(42, helper.convertTo("42", integer));
        assertEquals("42", helper.convertToString(42, integer).toString());

        SimpleModel bool = new BasicBooleanModel();
        // The boolean model accepts "yes" as true, not only "true".
        assertEquals(Boolean.TRUE, helper.convertTo("yes", bool));
        assertEquals("false", helper.convertToString(false, bool).toString());

        SimpleModel timestamp = new BasicTimestampModel();
        Date date = new Date(1577934245000L);
        assertEquals(date, helper.convertTo("2020-01-02T03:04:05Z", timestamp));
        // The same instant also parses from epoch seconds: 1577934245 seconds times 1000 gives the
        // 1577934245000 milliseconds held by the Date.
        assertEquals(date, helper.convertTo("1577934245", timestamp));
        Locale locale = Locale.getDefault();
        // Setting a German default locale checks that the formatted date still uses English day
        // and month names and GMT. The finally block puts the old default back so other tests in
        // the same JVM are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("Thu, 02 Jan 2020 03:04:05 GMT", helper.convertToString(date, timestamp).toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test(expected = SerializationException.class)
    public void badNumberIsRefused() {
        helper.convertTo("4x2", new BasicIntegerModel());
    }
}

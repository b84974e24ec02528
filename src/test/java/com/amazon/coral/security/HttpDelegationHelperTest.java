/*
 * Checks that HttpDelegationHelper copies the named attributes of one identity into a single
 * http-delegation attribute on another. A name missing from the source identity must be refused.
 */
package com.amazon.coral.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amazon.coral.service.Identity;

import java.util.List;

import org.junit.Test;

public class HttpDelegationHelperTest {

    @Test
    public void theNamedAttributesBecomeTheDelegationAttributeAndAMissingOneIsRefused() {
        Identity from = new Identity();
        from.setAttribute("a", "1");
        from.setAttribute("b", "2");
        Identity to = new Identity();
        HttpDelegationHelper.addDelegationToken(from, to, List.of("a", "b"));
        // Each attribute becomes name=value, joined with ';' in list order: a=1 and b=2 give
        // "a=1;b=2".
        assertEquals("a=1;b=2", to.getAttribute("http-delegation"));

        Identity other = new Identity();
        try {
            HttpDelegationHelper.addDelegationToken(from, other, List.of("a", "c"));
        } catch (IllegalArgumentException expected) {
            // The refused call must leave the target identity without any delegation attribute.
            assertNull(other.getAttribute("http-delegation"));
            return;
        }
        throw new AssertionError("c is not in the delegate identity");
    }
}

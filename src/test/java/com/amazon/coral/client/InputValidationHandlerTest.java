/*
 * Tests InputValidationHandler on an Order bean set as the request value. Its before step passes a
 * valid bean and throws IllegalArgumentException for a broken one, with a message naming the
 * member's path. Order starts with values that pass, and each case breaks one field. The last test
 * uses a validator whose walk depth is 1.
 */
package com.amazon.coral.client;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.coral.service.Job;
import com.amazon.coral.service.TransmutingProxy;
import com.amazon.coral.validate.DefaultValidatorFactory;
import com.amazon.coral.value.bean.BeanValue;

import java.util.List;

import org.junit.Test;

public class InputValidationHandlerTest {
    private final InputValidationHandler handler = new InputValidationHandler();

    public static class Item {
        private final String name;

        Item(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static class Order {
        /**
         * Fields are package-private so each test can break one value; the defaults pass
         * validation.
         */
        String id = "o1";
        Integer quantity = 2;
        String code = "ABC";
        String color = "RED";
        List<Item> items = List.of(new Item("pen"));

        public String getId() {
            return id;
        }

        public Integer getQuantity() {
            return quantity;
        }

        public String getCode() {
            return code;
        }

        public String getColor() {
            return color;
        }

        public List<Item> getItems() {
            return items;
        }
    }

    private Job validate(Order order) {
        // A job with no value yet; the order becomes its request value as a BeanValue.
        Job job = LocalHttpServer.newJob();
        job.getRequest().setValue(new BeanValue(order));
        handler.before(job);
        return job;
    }

    private void assertRefused(Order order, String member) {
        try {
            validate(order);
            fail(member);
        } catch (IllegalArgumentException expected) {
            // Passes the whole message as the failure text, so a wrong message shows up in the
            // report.
            assertTrue(expected.getMessage(), expected.getMessage().contains(member));
        }
    }

    @Test
    public void aValidBeanPassesAndOneMissingARequiredMemberIsRefused() {
        assertNull(validate(new Order()).getReply().getAttribute(TransmutingProxy.INSTANCE));
        Order missing = new Order();
        missing.id = null;
        assertRefused(missing, "Order.id is required");
    }

    @Test
    public void rangesLengthsPatternsEnumsAndNestedMembersAreChecked() {
        Order order = new Order();
        // Each case starts from a valid order and changes one field: quantity 11, an id of seven
        // characters where o1 passes, code ab where ABC passes, color GREEN where RED passes.
        order.quantity = 11;
        assertRefused(order, "Order.quantity");
        order = new Order();
        order.id = "toolong";
        assertRefused(order, "Order.id");
        order = new Order();
        order.code = "ab";
        assertRefused(order, "Order.code");
        order = new Order();
        order.color = "GREEN";
        assertRefused(order, "Order.color");
        order = new Order();
        order.items = List.of(new Item("pen"), new Item(null));
        // The path names the list index, here the second item, whose name is null.
        assertRefused(order, "Order.items[1].name");
    }

    @Test
    public void theDepthLimitStopsTheWalk() {
        Order order = new Order();
        order.items = List.of(new Item(null));
        // No assertion: the test passes if validate does not throw, since with depth 1 the walk
        // does not reach the item's missing name.
        DefaultValidatorFactory.Default.get(1).newValidator().validate(order);
    }
}

/*
 * Client for the test ThingService. Each operation method asks the shared DispatcherFactory for a
 * dispatcher by service and operation name, hands it this call and the input, and casts the result
 * to that operation's output type. The nested classes are the input and output shapes the binding
 * serializes, plus ThingRefused, which the dispatcher throws for a typed error reply. Extending
 * Call supplies the identity that the tests attach delegation attributes to.
 */
package com.amazon.coral.client.http;

import com.amazon.coral.annotation.Operation;
import com.amazon.coral.annotation.Service;
import com.amazon.coral.client.DispatcherFactory;
import com.amazon.coral.service.Call;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * The client of the test service ThingService (thing-model.xml in the test resources).
 */
@Service("ThingService")
public class ThingCall extends Call {
    /**
     * Serves every operation; a new dispatcher is requested for each invocation.
     */
    private final DispatcherFactory dispatchers;

    public ThingCall(DispatcherFactory dispatchers) {
        this.dispatchers = dispatchers;
    }

    @Operation("PutThing")
    public Result putThing(Thing input) throws Throwable {
        return (Result) dispatchers.newDispatcher("ThingService", "PutThing").dispatch(this, input);
    }

    public Future<Result> putThingAsync(Thing input) throws Throwable {
        return dispatchers.newDispatcher("ThingService", "PutThing").dispatchAsync(this, input);
    }

    @Operation("CheckThing")
    public Checked checkThing(Thing input) throws Throwable {
        return (Checked) dispatchers.newDispatcher("ThingService", "CheckThing").dispatch(this, input);
    }

    @Operation("GetThing")
    public Got getThing(Thing input) throws Throwable {
        return (Got) dispatchers.newDispatcher("ThingService", "GetThing").dispatch(this, input);
    }

    /**
     * The input of PutThing.
     */
    public static class Thing {
        /**
         * In the tests, id is bound to the path label, query to query parameters and trace to the
         * x-trace header. Only name, count and tags appear in the JSON request bodies they check.
         */
        private String id;
        private Map<String, String> query;
        private String trace;
        private String name;
        private Integer count;
        private List<String> tags;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public Map<String, String> getQuery() { return query; }
        public void setQuery(Map<String, String> query) { this.query = query; }
        public String getTrace() { return trace; }
        public void setTrace(String trace) { this.trace = trace; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getCount() { return count; }
        public void setCount(Integer count) { this.count = count; }
        public List<String> getTags() { return tags; }
        public void setTags(List<String> tags) { this.tags = tags; }
    }

    /**
     * The output of PutThing: the same members.
     */
    public static class Result extends Thing {
    }

    /**
     * The output of CheckThing: the status code and a name.
     */
    public static class Checked {
        /**
         * Receives the HTTP status code of the reply, 200 in the success case of the test.
         */
        private Integer status;
        private String name;

        public Integer getStatus() { return status; }
        public void setStatus(Integer status) { this.status = status; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    /**
     * The output of GetThing: a Result as the whole payload.
     */
    public static class Got {
        /**
         * Filled from the whole reply body rather than from a member inside it.
         */
        private Result thing;

        public Result getThing() { return thing; }
        public void setThing(Result thing) { this.thing = thing; }
    }

    public static class ThingRefused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        /**
         * Holds the message read from the error body. getMessage returns this field instead of the
         * exception's own detail message, which stays null because no constructor sets it.
         */
        private String message;

        @Override
        public String getMessage() { return message; }
        public void setMessage(String message) { this.message = message; }
    }
}

/*
 * Wraps a reflective Invoker for this class's greet method in two interceptors through
 * ClientInterceptorFactory. Each interceptor records entry and exit in the shared trace list
 * around its call to next. The trace shows that the first listed interceptor is outermost and that
 * the result passes back unchanged.
 */
package com.amazon.coral.reflect.invoke;

import static org.junit.Assert.assertEquals;

import com.amazon.coral.reflect.InvocationInterceptor;
import com.amazon.coral.reflect.Invoker;
import com.amazon.coral.reflect.SystemInvokerFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ClientInterceptorFactoryTest {
    private final List<String> trace = new ArrayList<>();

    public String greet(String name) {
        trace.add("greet");
        return "hello " + name;
    }

    /**
     * Logs "name>" before handing on to next and "<name" after it returns, then passes the result
     * back unchanged.
     */
    private InvocationInterceptor tracing(String name) {
        return (next, target, parameters) -> {
            trace.add(name + ">");
            Object result = next.invoke(target, parameters);
            trace.add("<" + name);
            return result;
        };
    }

    @Test
    public void interceptorsRunInOrderAroundTheInvoker() {
        Invoker invoker = SystemInvokerFactory.newInstance().newInvoker(getClass(), "greet", String.class);
        Invoker wrapped = new ClientInterceptorFactory(List.of(tracing("A"), tracing("B"))).wrap(invoker);
        assertEquals("hello you", wrapped.invoke(this, "you"));
        // A wraps B, which wraps greet, so entries come in list order and exits in reverse.
        assertEquals(List.of("A>", "B>", "greet", "<B", "<A"), trace);
    }
}

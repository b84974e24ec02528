/*
 * Builds an interceptor chain around an Invoker: the constructor checks and copies the interceptor
 * list, and wrap nests one InterceptedInvoker per interceptor around the given invoker.
 */
package com.amazon.coral.reflect.invoke;

import com.amazon.coral.reflect.InvocationInterceptor;
import com.amazon.coral.reflect.Invoker;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ClientInterceptorFactory {
	private final LinkedList<InvocationInterceptor> interceptors;
	
	public ClientInterceptorFactory(List<InvocationInterceptor> interceptors){
	    // Rejecting a null list or element here means wrap never meets a null interceptor.
	    if (interceptors == null) throw new IllegalArgumentException();
	    for (InvocationInterceptor i : interceptors) {
	        if (i == null) throw new IllegalArgumentException();
	    }
	    
		this.interceptors = new LinkedList<InvocationInterceptor>(interceptors);
	}

	/**
	 * With interceptors [A, B], the result is InterceptedInvoker(A, InterceptedInvoker(B,
	 * invoker)), and an empty list returns the invoker itself.
	 */
	public <T> Invoker wrap(Invoker invoker) {
		Invoker wrapped = invoker;
		
		// Wrap in reverse order so the first interceptor ends up outermost
		for(Iterator<InvocationInterceptor> iter = this.interceptors.descendingIterator();
				iter.hasNext();) {
			
			wrapped = new InterceptedInvoker(iter.next(), wrapped);
		}
		
		return wrapped;
	}
}

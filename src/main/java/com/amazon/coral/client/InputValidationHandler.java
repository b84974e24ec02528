package com.amazon.coral.client;

import com.amazon.coral.service.Job;
import com.amazon.coral.service.NoopTransmutingProxy;
import com.amazon.coral.service.TransmutingProxy;
import com.amazon.coral.validate.DefaultValidatorFactory;
import com.amazon.coral.validate.Validator;
import com.amazon.coral.validate.ValidatorFactory;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.bean.BeanValue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides client-side input validation.
 */
public class InputValidationHandler extends ClientProtocolHandler {
    private static final Logger log =
            LogManager.getLogger(InputValidationHandler.class);

    private static final int DEFAULT_MAX_DEPTH = 100;

    /**
     * One factory, with a max depth of 100, is shared by all handlers. Each handler instance
     * creates its own validator from it.
     */
    private static final ValidatorFactory validatorFactory =
            DefaultValidatorFactory.Default.get(DEFAULT_MAX_DEPTH);

    /**
     * Used during validation when the reply carries no {@link TransmutingProxy},
     * so that a TransmutingProxy can always be found.
     */
    private static final TransmutingProxy noopProxy = new NoopTransmutingProxy();

    private final Validator validator;

    public InputValidationHandler() {
        validator = validatorFactory.newValidator();
    }

    /**
     * Validates the request invoked by the client when its value is a bean.
     *
     * @param job client request invocation
     */
    @Override
    public void before(Job job) {
        Value value = job.getRequest().getValue();
        // Requests whose value is not a BeanValue, including null, skip validation entirely.
        if (!(value instanceof BeanValue)) return;

        BeanValue beanValue = (BeanValue) value;
        Object inputObject = beanValue.getObject();
        validateWithTemporaryTransmutingProxy(inputObject, job);
    }

    /**
     * Validation happens only before the call, so there is nothing to do afterwards.
     */
    @Override
    public void after(Job job) throws Throwable {

    }

    /**
     * Installs noopProxy on the reply only for the duration of validation, and only when the reply
     * has no proxy of its own.
     */
    private void validateWithTemporaryTransmutingProxy(Object object, Job job) {
        TransmutingProxy previousTransmuter = job.getReply().getAttribute(TransmutingProxy.INSTANCE);

        // add a noop transmuting proxy
        if (previousTransmuter == null) {
            setTransmutingProxy(job, noopProxy);
        }
        try {
            validate(object);
        } finally {
            // Restores the reply's previous proxy, writing back null when there was none, so
            // noopProxy does not stay on the reply, whether or not validation passes.
            setTransmutingProxy(job, previousTransmuter);
        }
    }

    private void setTransmutingProxy(Job job, TransmutingProxy transmutingProxy) {
        job.getReply().setAttribute(TransmutingProxy.INSTANCE, transmutingProxy);
    }

    private void validate(Object object) {
        if (log.isDebugEnabled()) {
            log.debug("Validating " + object);
        }

        validator.validate(object);
    }
}

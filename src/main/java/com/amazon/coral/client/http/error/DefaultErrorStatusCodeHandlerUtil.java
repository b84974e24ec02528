/*
 * Turns the HTTP status code of a client response into a thrown exception. handleDefaultStatusCode
 * decides whether to convert: it skips conversion only when the transmuted bean holds a Throwable,
 * which the caller then handles. convertStatusCodeToException maps 400, 403, 429 and 503 to
 * specific exceptions and any other 4xx or 5xx code to HttpFailureException. Codes outside those
 * ranges return without throwing.
 */
package com.amazon.coral.client.http.error;

import com.amazon.coral.availability.ThrottlingException;
import com.amazon.coral.client.HttpFailureException;
import com.amazon.coral.security.AccessDeniedException;
import com.amazon.coral.service.MalformedHttpRequestException;
import com.amazon.coral.service.ServiceUnavailableException;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.bean.BeanValue;

import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DefaultErrorStatusCodeHandlerUtil {
    private static final Logger LOG = LogManager.getLogger(DefaultErrorStatusCodeHandlerUtil.class);

    /**
     * Holds only static methods, so no instances are made.
     */
    private DefaultErrorStatusCodeHandlerUtil() {
    }

    /**
     * Converts the error status code into an exception, unless the transmuted result
     * is already a Throwable.
     * @param statusCode error status code
     * @param originalValue original response value
     * @param beanValue output value from transmutor
     */
    public static void handleDefaultStatusCode(final Integer statusCode, final Value originalValue,
                                               final BeanValue beanValue) {
        // A null code fails here with a NullPointerException, before the switch would unbox it.
        Objects.requireNonNull(statusCode);

        if (beanValue != null) {
            final Object result = beanValue.getObject();

            // A Throwable result is left to the caller
            if (!(result instanceof Throwable)) {
                LOG.debug("Result is not a Throwable");
                convertStatusCodeToException(statusCode);
            }
        } else {
            // With no bean value there is no result to check, so the status code alone decides.
            convertStatusCodeToException(statusCode);
        }

    }

    private static void convertStatusCodeToException(final Integer statusCode) {
        switch (statusCode) {
            case 400:
                throw new MalformedHttpRequestException("Received 400 response");
            case 403:
                throw new AccessDeniedException("Received 403 response");
            case 429:
                throw new ThrottlingException("Received 429 response");
            case 503:
                throw new ServiceUnavailableException("Received 503 response");
            default:
                // Integer division gives the hundreds digit: 404 / 100 = 4 and 502 / 100 = 5 both
                // throw, while 302 / 100 = 3 returns normally.
                int generalStatusCodeCategory = statusCode / 100;
                if (generalStatusCodeCategory == 4 || generalStatusCodeCategory == 5) {
                    throw new HttpFailureException("Received " + statusCode + " response");
                }
        }
    }
}

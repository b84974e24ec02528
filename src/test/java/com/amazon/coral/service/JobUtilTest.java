/*
 * Checks how JobUtil records a job's service and operation models. The service model alone
 * installs no ServiceIdentity on the request. Once the operation is added, the identity holds both
 * models and the service name, and the operation model and name go onto the reply and the job. The
 * UnknownService in the com.amazon.coral.service namespace never gets a ServiceIdentity.
 */
package com.amazon.coral.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.amazon.coral.metrics.NullMetricsFactory;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.basic.BasicOperationModel;
import com.amazon.coral.model.basic.BasicServiceModel;

import org.junit.Test;

public class JobUtilTest {
    private final Job job = new JobImpl(new RequestImpl(NullMetricsFactory.Default.get().newMetrics()));

    /**
     * Builds a bare service model that carries only its id.
     */
    private static BasicServiceModel service(final String name, final String namespace) {
        BasicServiceModel model = new BasicServiceModel();
        model.setId(new Model.Id(name, namespace));
        return model;
    }

    /**
     * Builds a bare operation model that carries only its id.
     */
    private static BasicOperationModel operation(final String name, final String namespace) {
        BasicOperationModel model = new BasicOperationModel();
        model.setId(new Model.Id(name, namespace));
        return model;
    }

    @Test
    public void installsTheServiceProtocolOnceBothModelsAreKnown() {
        BasicServiceModel service = service("Orders", "com.example#");
        BasicOperationModel operation = operation("GetOrder", "com.example#");
        JobUtil.associateServiceModelWithJob(job, service);
        // With only the service model known, the request has no service identity yet.
        assertNull(job.getRequest().getAttribute(ServiceIdentity.SERVICE_IDENTITY));

        JobUtil.associateOperationModelWithJob(job, operation);
        ServiceIdentity identity = job.getRequest().getAttribute(ServiceIdentity.SERVICE_IDENTITY);
        assertSame(service, identity.getServiceModel());
        assertSame(operation, identity.getOperationModel());
        // The service name is the id's namespace followed by its name: "com.example#" plus
        // "Orders".
        assertEquals("com.example#Orders", identity.getServiceName());
        assertSame(operation, job.getReply().getAttribute(ServiceConstant.SERVICE_OPERATION_MODEL));
        // The operation name is stored on the job itself, and the model on the reply.
        assertEquals("GetOrder", job.getAttribute(ServiceConstant.SERVICE_OPERATION_NAME));
    }

    @Test
    public void installsNoServiceProtocolForTheUnknownService() {
        // Even with an operation model added afterwards, this service id leaves the request
        // without a service identity.
        JobUtil.associateServiceModelWithJob(job, service("UnknownService", "com.amazon.coral.service#"));
        JobUtil.associateOperationModelWithJob(job, operation("GetOrder", "com.example#"));
        assertNull(job.getRequest().getAttribute(ServiceIdentity.SERVICE_IDENTITY));
    }
}

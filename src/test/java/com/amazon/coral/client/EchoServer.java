package com.amazon.coral.client;

import com.amazon.coral.service.AbstractHandler;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.ServiceConstant;
import com.amazon.coral.service.ServiceHelper;
import com.amazon.coral.value.bean.BeanValue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The last handler of the test chains: plays EchoService. Echo answers with the input's text in
 * upper case; the text "refuse" gets the modelled error EchoRefused and "crash" an exception the
 * operation does not declare. The first {@code failures} calls fail with a ServiceFailure.
 */
class EchoServer extends AbstractHandler {
    final List<Job> jobs = new CopyOnWriteArrayList<>();
    int failures;

    @Override
    public void before(Job job) {
        jobs.add(job);
        ServiceHelper.findService(job, job.getRequest().getAttribute(ServiceConstant.SERVICE_NAME));
        ServiceHelper.findOperation(job, job.getRequest().getAttribute(ServiceConstant.SERVICE_OPERATION_NAME));
        job.getReply().setAttribute(ServiceConstant.SERVICE_OPERATION_MODEL,
                job.getAttribute(ServiceConstant.SERVICE_OPERATION_MODEL));
        if (failures > 0) {
            failures--;
            throw new ServiceFailure(new IllegalStateException("down"));
        }
        BeanValue value = (BeanValue) job.getRequest().getValue();
        if (value == null) {
            return;
        }
        String text = ((EchoCall.EchoInput) value.getObject()).getText();
        if (text.equals("refuse")) {
            throw new EchoCall.EchoRefused("refused");
        }
        if (text.equals("crash")) {
            throw new IllegalArgumentException("crashed");
        }
        job.getReply().setValue(new BeanValue(new EchoCall.EchoOutput(text.toUpperCase())));
    }
}

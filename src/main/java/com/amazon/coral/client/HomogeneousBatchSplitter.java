package com.amazon.coral.client;

import com.amazon.coral.service.BatchSplitStrategy;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.ServiceConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides a basic batch-splitting strategy that splits a list of jobs into multiple lists with jobs for the same
 * operation name grouped together. The lists are unordered, but jobs in each list retain their original order.
 */
public class HomogeneousBatchSplitter implements BatchSplitStrategy {
    @Override
    public List<List<Job>> split(List<Job> jobs) {
        if (jobs == null) {
            throw new IllegalArgumentException();
        }

        // Hash map containing operation name as key and linked list of jobs as value
        HashMap<String, LinkedList<Job>> operations = new HashMap<>();

        // Assign each job to the appropriate list in the hash map based on operation type
        for (Job job : jobs) {
            // The operation name may be null. HashMap accepts a null key, so jobs without a name
            // are grouped together.
            String operation = job.getRequest().getAttribute(ServiceConstant.SERVICE_OPERATION_NAME);
            LinkedList<Job> operationJobs = operations.get(operation);
            if (operationJobs == null) {
                operationJobs = new LinkedList<>();
                operations.put(operation, operationJobs);
            }
            // Appending keeps each group's jobs in input order. The groups themselves come back in
            // HashMap order, not in order of first appearance.
            operationJobs.add(job);
        }

        // Return the lists of operation-specific jobs in a single list
        return new ArrayList<>(operations.values());
    }
}

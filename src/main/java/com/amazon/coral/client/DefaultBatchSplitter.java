package com.amazon.coral.client;

import com.amazon.coral.service.BatchSplitStrategy;
import com.amazon.coral.service.Job;

import java.util.LinkedList;
import java.util.List;

/**
 * Provides a basic batch splitting strategy that splits a list of jobs into batches no larger than a given size,
 * each holding jobs of a single operation. Jobs keep their relative order within each operation.
 */
public class DefaultBatchSplitter implements BatchSplitStrategy {
    private final MaxSizeBatchSplitter maxSizeSplitter;
    private final HomogeneousBatchSplitter operationSplitter = new HomogeneousBatchSplitter();

    public DefaultBatchSplitter(int maxBatchSize) {
        // Sizes below 1 are rejected at construction. split therefore never sees a non-positive
        // limit.
        if (maxBatchSize < 1) {
            throw new IllegalArgumentException();
        }
        this.maxSizeSplitter = new MaxSizeBatchSplitter(maxBatchSize);
    }

    @Override
    public List<List<Job>> split(List<Job> jobs) {
        // An empty list is accepted and yields an empty result.
        if (jobs == null) {
            throw new IllegalArgumentException();
        }

        // Split the list of jobs into separate lists, one per operation name. Jobs are added to the lists in order.
        List<List<Job>> perOperationBatches = operationSplitter.split(jobs);

        // Split each per-operation list into sub-lists with a maximum size.
        List<List<Job>> allBatches = new LinkedList<>();
        // Batches for different operations appear in the order the operation split returns them,
        // which is unordered. Within one operation, jobs keep their order.
        for (List<Job> operationBatch : perOperationBatches) {
            allBatches.addAll(maxSizeSplitter.split(operationBatch));
        }

        return allBatches;
    }
}

package com.amazon.coral.service;

import java.util.List;

/**
 * Splits a batch of jobs into the sub-batches that are sent together.
 */
public interface BatchSplitStrategy {
    List<List<Job>> split(List<Job> jobs);
}

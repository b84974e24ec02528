package com.amazon.coral.client;

import com.amazon.coral.service.BatchSplitStrategy;
import com.amazon.coral.service.Job;

import java.util.LinkedList;
import java.util.List;

/**
 * A batch splitter that creates batches of a maximum size, when
 * given a list of jobs that are part of the same batch.
 *
 */
public class MaxSizeBatchSplitter implements BatchSplitStrategy {

	private final int maxBatchSize;

	/**
	 * @param maxBatchSize maximum batch size
	 */
	public MaxSizeBatchSplitter(int maxBatchSize) {
		// Zero or negative sizes are rejected, since batches could never advance.
		if (maxBatchSize < 1) {
			throw new IllegalArgumentException();
		}
		this.maxBatchSize = maxBatchSize;
	}

	@Override
	public List<List<Job>> split(List<Job> jobs) {
		if (jobs == null) {
			throw new IllegalArgumentException();
		}

		LinkedList<List<Job>> allbatches = new LinkedList<List<Job>>();

		// Split the batch into multiple batches.
		// Worry about overflows
		for (int i = 0; i < jobs.size();) {
			// When i + maxBatchSize overflows int it turns negative. Clamping it to MAX_VALUE lets
			// the min below cut it back to jobs.size().
			int end = i + this.maxBatchSize;
			if (end < 0) {
				end = Integer.MAX_VALUE;
			}
			end = Math.min(end, jobs.size());
			// Each batch is copied out of the subList view. For example, 5 jobs with a max of 2
			// give batches of 2, 2 and 1, and an empty list gives no batches.
			allbatches.add(new LinkedList<Job>(jobs.subList(i, end)));

			i = end;
		}

		return allbatches;
	}

}

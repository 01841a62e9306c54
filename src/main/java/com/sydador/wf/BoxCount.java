package com.sydador.wf;

import java.io.Serializable;

/**
 * The number of tasks in a box.
 */
public class BoxCount implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long totalCount;

	public BoxCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public long getTotalCount() {
		return totalCount;
	}
}

package com.sydador.intf;

import java.io.Serializable;

/**
 * A server's load and failover servers. It always has a failover info (with an empty list when
 * there is none) and a maximum thread count above 0.
 */
public class SaSystemInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int maxThreads;
	private final int semaphoreCount;
	private final SaFailoverInfo failoverInfo;

	/**
	 * @param maxThreads the number of calls the server runs at once, above 0
	 * @param semaphoreCount how many of them are free now
	 * @param failoverInfo the failover servers, not null
	 */
	public SaSystemInfo(int maxThreads, int semaphoreCount, SaFailoverInfo failoverInfo) {
		this.maxThreads = maxThreads;
		this.semaphoreCount = semaphoreCount;
		this.failoverInfo = failoverInfo;
	}

	public int getMaxThreads() {
		return maxThreads;
	}

	public int getSemaphoreCount() {
		return semaphoreCount;
	}

	public SaFailoverInfo getFailoverInfo() {
		return failoverInfo;
	}
}

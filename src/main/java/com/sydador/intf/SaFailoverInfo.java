package com.sydador.intf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The failover servers a server reports.
 */
public class SaFailoverInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> failoverIPs;

	/**
	 * @param failoverIPs the host names or addresses of the failover servers; empty when there is none
	 */
	public SaFailoverInfo(List<String> failoverIPs) {
		this.failoverIPs = new ArrayList<String>(failoverIPs);
	}

	public List<String> getAllFailoverIP() {
		return failoverIPs;
	}
}

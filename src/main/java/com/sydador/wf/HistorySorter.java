/*
 * Sorts history entries by ascending receive date using the dates' natural ordering, and is
 * serializable so that sorted collections holding it can be serialized.
 */
package com.sydador.wf;

import com.sydador.intf.wf.HistoryInfo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders history entries by receive date, oldest first.
 */
public class HistorySorter implements Comparator<HistoryInfo>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(HistoryInfo h1, HistoryInfo h2) {
		return h1.getReceiveDate().compareTo(h2.getReceiveDate());
	}
}

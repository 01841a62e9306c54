/*
 * Compares two comments by date alone; equal dates give 0, so a stable sort keeps their order.
 */
package com.sydador.wf;

import com.sydador.intf.wf.CommentInfo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders comments by date, oldest first.
 */
public class CommentSorter implements Comparator<CommentInfo>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(CommentInfo c1, CommentInfo c2) {
		// A null date on either comment throws NullPointerException.
		return c1.getDate().compareTo(c2.getDate());
	}
}

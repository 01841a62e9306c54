/*
 * Immutable serializable description of one of the logged-on user's task boxes: its numeric ID,
 * its kind and its display name, all fixed at construction.
 */
package com.sydador.intf.wf;

import java.io.Serializable;

/**
 * A task box of the logged-on user, as the server defines it.
 */
public class BoxDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The kind of a box, one of four constants.
	 */
	public enum BoxType {
		INBOX, GROUPBOX, SUBSTITUTEBOX, ORGUNITBOX
	}

	private final int boxID;
	private final BoxType boxType;
	private final String name;

	public BoxDefinition(int boxID, BoxType boxType, String name) {
		this.boxID = boxID;
		this.boxType = boxType;
		this.name = name;
	}

	public int getBoxID() {
		return boxID;
	}

	public BoxType getBoxType() {
		return boxType;
	}

	public String getName() {
		return name;
	}
}

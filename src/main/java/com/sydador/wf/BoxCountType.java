package com.sydador.wf;

/**
 * Which tasks of a box getBoxCount counts.
 */
public enum BoxCountType {
	/** All tasks of the box. */
	DEFAULT
}

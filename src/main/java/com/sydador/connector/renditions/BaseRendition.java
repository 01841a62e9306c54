/*
 * Holds the target format for renditions; it stays null until setTarget is called.
 */
package com.sydador.connector.renditions;

import com.sydador.connector.formats.TargetFormat;

public abstract class BaseRendition implements Rendition {

	private TargetFormat target;

	@Override
	public TargetFormat getTarget() {
		return target;
	}

	public void setTarget(final TargetFormat target) {
		this.target = target;
	}

}

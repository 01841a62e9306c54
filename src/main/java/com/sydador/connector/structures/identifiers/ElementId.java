/*
 * Holds an element's revision identifier and a latest flag, made through a builder that takes the
 * revision string up front and may change latest before build.
 */
package com.sydador.connector.structures.identifiers;

import com.sydador.common.builder.Builder;

public class ElementId {

	protected RevisionUID revisionId;
	protected boolean latest;
	
	protected ElementId() {
		revisionId = RevisionUID.NO_REVISION;
		// Defaults to true, so an ID counts as latest unless latest(false) is called.
		latest = true;
	}
	
	public RevisionUID revisionID() {
		return revisionId;
	}
	
	public boolean latest() {
		return latest;
	}
	
	public static ElementIdBuilder elementId(String xhdoc) {
		return new BuilderChain(xhdoc);
	}

	public interface ElementIdBuilder extends Builder<ElementId> {
		ElementIdBuilder latest(boolean isLatest);
	}
	
	public static class BuilderChain implements ElementIdBuilder {
		private ElementId id;
		
		private BuilderChain(String xhdoc) {
			this.id = new ElementId();
			this.id.revisionId = new RevisionUID(xhdoc);
		}
		
		public ElementIdBuilder latest(boolean isLatest) {
			id.latest = isLatest;
			return this;
		}

		public ElementId build() {
			return id;
		}
	}

}

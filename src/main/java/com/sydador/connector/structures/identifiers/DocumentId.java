/*
 * Builds a document identifier that adds a definition name, a unique ID and a link flag to the
 * revision and latest flag it inherits from ElementId. documentId returns only the UIDBuilder
 * view, so a caller must call revision or uid before link, latest or build become reachable.
 * Whichever of the two is not set keeps its NO_REVISION or NO_UID default.
 */
package com.sydador.connector.structures.identifiers;

import com.sydador.common.builder.Builder;

public class DocumentId extends ElementId {
	
	protected String definition;
	protected UID uniqueID;
	protected boolean link;

	protected DocumentId() {
		uniqueID = UID.NO_UID;
	}
	
	public String definition() {
		return definition;
	}
	
	public UID uniqueID() {
		return uniqueID;
	}

	public boolean link() {
		return link;
	}
	
	public static UIDBuilder documentId(String definition) {
		return new BuilderChain(definition);
	}

	public interface DocumentIdBuilder extends UIDBuilder, Builder<DocumentId> {
		DocumentIdBuilder link(boolean isLink);
		DocumentIdBuilder latest(boolean isLatest);
	}

	public interface UIDBuilder {
		DocumentIdBuilder revision(String xhdoc);
		DocumentIdBuilder uid(String sysrowid);
	}
	
	public static class BuilderChain implements DocumentIdBuilder {
		private DocumentId id;
		
		private BuilderChain(String definition) {
			this.id = new DocumentId();
			this.id.definition = definition;
		}
		
		public DocumentIdBuilder revision(String xhdoc) {
			id.revisionId = new RevisionUID(xhdoc);
			return this;
		}

		public DocumentIdBuilder uid(String sysrowid) {
			id.uniqueID = new UID(sysrowid);
			return this;
		}

		public DocumentIdBuilder latest(boolean isLatest) {
			id.latest = isLatest;
			return this;
		}

		public DocumentIdBuilder link(boolean isLink) {
			id.link = isLink;
			return this;
		}

		/**
		 * Returns the same instance the chain keeps editing, so builder calls made after build
		 * still change it.
		 */
		public DocumentId build() {
			return id;
		}
	}

}

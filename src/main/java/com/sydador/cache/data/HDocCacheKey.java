package com.sydador.cache.data;

import java.util.Objects;

/**
 * Key of a document's content element in the document cache.
 */
public final class HDocCacheKey {

	private final String hdoc;

	private final int element;

	/**
	 * @param hdoc the document revision
	 * @param element the content element's number
	 */
	public HDocCacheKey(String hdoc, int element) {
		this.hdoc = hdoc;
		this.element = element;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof HDocCacheKey)) {
			return false;
		}
		HDocCacheKey other = (HDocCacheKey) obj;
		return element == other.element && Objects.equals(hdoc, other.hdoc);
	}

	@Override
	public int hashCode() {
		return Objects.hash(hdoc, element);
	}
}

package com.sydador.cache.data;

import java.util.Objects;

/**
 * Key of one rendered page in the render cache.
 */
public final class RenditionCacheKey {

	private final String elementKey;

	private final String format;

	private final int page;

	private final String annotations;

	/**
	 * @param elementKey the element's unique key
	 * @param format the target format's extension
	 * @param page the page
	 * @param annotations the annotations the page was rendered with, may be null
	 */
	public RenditionCacheKey(String elementKey, String format, int page, String annotations) {
		this.elementKey = elementKey;
		this.format = format;
		this.page = page;
		this.annotations = annotations;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RenditionCacheKey)) {
			return false;
		}
		RenditionCacheKey other = (RenditionCacheKey) obj;
		return page == other.page && Objects.equals(elementKey, other.elementKey) && Objects.equals(format, other.format)
				&& Objects.equals(annotations, other.annotations);
	}

	@Override
	public int hashCode() {
		return Objects.hash(elementKey, format, page, annotations);
	}
}

package com.sydador.connector.options.paging;

import com.google.common.base.Joiner;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents page ranges to render from.
 *
 */
public final class Paging {

	/**
	 * A set, so pages from overlapping ranges are stored once. The getter hands out this live set,
	 * not a copy.
	 */
	private Set<Integer> allPages = null;

	private Paging() {
		allPages = new HashSet<Integer>();
	}

	/**
	 * Creates a new {@link Paging.Range} and sets the start
	 * @param from of a range that is to be rendered
	 * @return {@link Paging.Range} that contains the start.
	 */
	public static Range from(final Integer from) {
		// Pages are 1-based. A null argument fails on unboxing here, before the range check.
		if (from < 1) {
			throw new IllegalArgumentException("A range must start with a page > 0.");
		}
		return new Range(new Paging(), from);
	}

	public Set<Integer> getAllPages() {
		return allPages;
	}

	/**
	 * Represents a range of pages. Only creatable over {@link Paging#from(Integer)}
	 *
	 */
	public static class Range {

		private final int from;
		private final Paging wrappedPaging;

		public Range(final Paging paging, final int from) {
			this.from = from;
			wrappedPaging = paging;
		}

		/**
		 * Sets the end of a {@link Paging.Range} and adds all pages within the defined borders.
		 * @param to last page of the range, inclusive.
		 * @return the parent {@link Paging} Object.
		 */
		public Paging to(final int to) {
			checkFromValidity(to);

			Set<Integer> pageRange = new HashSet<Integer>();

			pageRange.add(from);
			// Starts one past from because from is already added, so to == from yields a single
			// page.
			for (int i = from + 1; i <= to; i++) {
				pageRange.add(i);
			}
			// Merges into the shared Paging, so further to() calls on the same Range add to the
			// same set.
			wrappedPaging.allPages.addAll(pageRange);
			return wrappedPaging;
		}

		private void checkFromValidity(final int to) {
			if (from > to) {
				throw new IllegalArgumentException("A range must end with a page that is bigger or equal to the page from which it starts.");
			}
		}
	}

	/**
	 * Prints all containing page numbers separated by ", "
	 * @return String representation of this {@link Paging} object.
	 */
	@Override
	public String toString() {
		// Order follows HashSet iteration, not insertion. For example, from(2).to(4) holds the
		// pages 2, 3 and 4.
		return Joiner.on(", ").join(allPages.iterator());
	}
}

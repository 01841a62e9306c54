package com.sydador.common.lang.iterator;

import com.sydador.common.lang.criterion.Criterion;

import java.util.Collection;
import java.util.Iterator;

/**
 * Iterator helpers.
 */
public final class Iterators {

	private Iterators() {
	}

	/** Adds to target every element of the iterator that satisfies the criterion. */
	public static <T> void filter(Iterator<? extends T> iterator, Criterion<? super T> criterion, Collection<? super T> target) {
		while (iterator.hasNext()) {
			final T element = iterator.next();
			if (criterion.isSatisfiedBy(element)) {
				target.add(element);
			}
		}
	}
}

package com.sydador.common.lang.criterion;

/**
 * A condition that an object satisfies or not.
 */
public interface Criterion<T> {

	boolean isSatisfiedBy(T object);
}

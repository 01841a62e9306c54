package com.sydador.common.builder;

/**
 * Builds an object of type T.
 */
public interface Builder<T> {

	T build();
}

/*
 * Pairs a query string with the map holding its named parameters' values, and keeps both as given.
 */
package com.sydador.rmi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A query string with its named parameters (":name" in the query).
 */
public class SaQueryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String queryString;
	private final Map<String, Object> parameters;

	/**
	 * Supplies an empty mutable HashMap, so callers can put parameters into the map that
	 * getParameters returns.
	 */
	public SaQueryInfo(String queryString) {
		this(queryString, new HashMap<String, Object>());
	}

	public SaQueryInfo(String queryString, Map<String, Object> parameters) {
		this.queryString = queryString;
		this.parameters = parameters;
	}

	public String getQueryString() {
		return queryString;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}
}

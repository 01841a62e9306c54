/*
 * Part of the stand-in document server (test classpath only): queries with named parameters,
 * run on the in-memory H2 database.
 */
package stubs.server;

import com.sydador.intf.SaDocumentInfo;
import com.sydador.intf.SaPropertyValue;
import com.sydador.rmi.SaQueryInfo;
import com.sydador.rmi.serverexception.SaRMISQLException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class QueryPart {

	/** a string literal (left as it is) or a named parameter ":name" */
	private static final Pattern PARAMETER = Pattern.compile("'(?:[^']|'')*'|(?<!:):(\\w+)");

	private final Store store;

	QueryPart(Store store) {
		this.store = store;
	}

	/**
	 * Runs the query with its named parameters bound as JDBC parameters; each row is a document
	 * whose fields are the columns (by label, in column order).
	 */
	public List<SaDocumentInfo> getStringQueryResult(int token, SaQueryInfo query) throws RemoteException {
		store.session(token);
		final Map<String, Object> parameters = query.getParameters();
		final List<Object> values = new ArrayList<>();
		final StringBuffer sql = new StringBuffer();
		final Matcher matcher = PARAMETER.matcher(query.getQueryString());
		while (matcher.find()) {
			String replacement = matcher.group();
			if (matcher.group(1) != null) {
				if (parameters == null || !parameters.containsKey(matcher.group(1))) {
					throw new SaRMISQLException("No value for the parameter " + matcher.group());
				}
				values.add(parameters.get(matcher.group(1)));
				replacement = "?";
			}
			matcher.appendReplacement(sql, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(sql);
		final List<Map<String, Object>> rows;
		try {
			rows = store.query(sql.toString(), values.toArray());
		} catch (RemoteException e) {
			throw e.getCause() instanceof SQLException ? new SaRMISQLException(e.getCause().getMessage(), e.getCause()) : e;
		}
		final List<SaDocumentInfo> documents = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			final List<SaPropertyValue> fields = new ArrayList<>();
			for (Map.Entry<String, Object> column : row.entrySet()) {
				fields.add(new SaPropertyValue(column.getKey(), (Serializable) column.getValue()));
			}
			documents.add(new SaDocumentInfo(fields.toArray(new SaPropertyValue[0])));
		}
		return documents;
	}
}

/*
 * Part of the stand-in document server (test classpath only): queries with named parameters,
 * run on the in-memory H2 database, and the entries of lookup tables (DDC rows of KIND 'LOOKUP',
 * lookup.sql), rows whose SYSROWID is the entry's id.
 */
package stubs.server;

import com.sydador.intf.SaDocumentInfo;
import com.sydador.intf.SaFieldDescription;
import com.sydador.intf.SaPropertyValue;
import com.sydador.rmi.SaQueryInfo;
import com.sydador.rmi.serverexception.SaRMIDDCException;
import com.sydador.rmi.serverexception.SaRMISQLException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class QueryPart {

	/** the key of a lookup entry's properties that is no field (it switches workflow events off) */
	private static final String INHIBIT_WORKFLOW = "_inhibit_workflow_";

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
		final List<Object> values = new ArrayList<>();
		final String sql = Store.bind(query.getQueryString(), query.getParameters(), values, SaRMISQLException::new);
		final List<Map<String, Object>> rows;
		try {
			rows = store.query(sql, values.toArray());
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

	/** Adds an entry with the fields of the properties to the lookup table; returns the entry's id. */
	public String createLookupEntry(int token, String ddc, Properties props) throws RemoteException {
		store.session(token);
		final List<Object> values = new ArrayList<>();
		final List<String> columns = columns(ddc, props, values);
		final String id = Documents.newId();
		values.add(id);
		columns.add("SYSROWID");
		change("INSERT INTO \"" + ddc.toUpperCase() + "\" (" + String.join(", ", columns) + ") VALUES ("
				+ "?, ".repeat(columns.size() - 1) + "?)", values);
		return id;
	}

	/** Sets the fields of the properties in the lookup table's entry. */
	public void updateLookupEntry(int token, String ddc, String id, Properties props) throws RemoteException {
		store.session(token);
		final List<Object> values = new ArrayList<>();
		final List<String> columns = columns(ddc, props, values);
		values.add(id);
		final StringBuilder set = new StringBuilder();
		for (String column : columns) {
			set.append(column).append(" = ?, ");
		}
		// no field given: the entry stays as it is
		if (change("UPDATE \"" + ddc.toUpperCase() + "\" SET " + set + "SYSROWID = SYSROWID WHERE SYSROWID = ?",
				values) == 0) {
			throw new SaRMIDDCException("No entry " + id + " in the lookup table " + ddc);
		}
	}

	public void deleteLookupEntry(int token, String ddc, String id) throws RemoteException {
		store.session(token);
		columns(ddc, new Properties(), new ArrayList<>());
		if (change("DELETE FROM \"" + ddc.toUpperCase() + "\" WHERE SYSROWID = ?", Collections.singletonList(id)) == 0) {
			throw new SaRMIDDCException("No entry " + id + " in the lookup table " + ddc);
		}
	}

	/**
	 * The columns of the properties' fields in the lookup table (their values go to values), or
	 * SaRMIDDCException for a class that is no lookup table or a name that is no field of it.
	 */
	private List<String> columns(String ddc, Properties props, List<Object> values) throws RemoteException {
		if (!"LOOKUP".equals(store.kind(ddc))) {
			throw new SaRMIDDCException(ddc + " is no lookup table");
		}
		final List<String> columns = new ArrayList<>();
		for (String key : props.stringPropertyNames()) {
			String column = null;
			for (SaFieldDescription field : store.fields(ddc)) {
				if (field.getName().equalsIgnoreCase(key)) {
					column = field.getName();
				}
			}
			if (column != null) {
				columns.add("\"" + column + "\"");
				values.add(props.getProperty(key));
			} else if (!key.equals(INHIBIT_WORKFLOW)) {
				throw new SaRMIDDCException("No field " + key + " in the lookup table " + ddc);
			}
		}
		return columns;
	}

	/** Runs an update of a lookup table; a value its field does not take gives SaRMIDDCException. */
	private int change(String sql, List<Object> values) throws RemoteException {
		try {
			return store.update(sql, values.toArray());
		} catch (RemoteException e) {
			throw e.getCause() instanceof SQLException ? new SaRMIDDCException(e.getCause().getMessage(), e.getCause()) : e;
		}
	}
}

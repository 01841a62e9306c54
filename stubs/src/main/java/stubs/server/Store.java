/*
 * Part of the stand-in document server (test classpath only): the state all parts share, that is
 * the in-memory H2 database made from schema.sql, the users of users.properties, the settings of
 * settings.properties and the open sessions.
 */
package stubs.server;

import com.sydador.config.SaJMXConfiguration;
import com.sydador.config.SaJMXConstants;
import com.sydador.connector.authentication.LicenseType;
import com.sydador.intf.SaFieldDescription;
import com.sydador.operations.Operation;
import com.sydador.rmi.serverexception.SaRMIAuthenticationException;
import com.sydador.rmi.serverexception.SaRMIDDCException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {

	final String host;
	final int port;
	final Connection db;
	/** user name to "password,tenant" */
	final Properties users = load("users.properties");
	/** "section.key" to value; the section RMI_BASIC is the server's own */
	final Properties settings = load("settings.properties");
	final Map<Integer, StandInSession> sessions = new ConcurrentHashMap<>();
	/** document locks by SYSROWID */
	final Map<String, Lock> locks = new ConcurrentHashMap<>();
	/** licences in use by licence type */
	final Map<Integer, Integer> usedLicenses = new ConcurrentHashMap<>();
	/** what runs each type of operation sent with invoke; the parts register their handlers */
	final Map<Class<?>, Handler<?, ?>> handlers = new ConcurrentHashMap<>();
	/** the documents, their revisions and content (DocumentPart) */
	final Documents documents = new Documents(this);
	/** the servers this one names as its failovers in its system info */
	public final List<String> failovers = new ArrayList<>();
	private final AtomicInteger nextToken = new AtomicInteger(1);
	/** the last time now() handed out */
	private long lastTime;
	/** a string literal or quoted name (kept as they are), or a named parameter ":name" */
	private static final Pattern PARAMETER = Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"|(?<!:):([A-Za-z_]\\w*)");

	Store(String host, int port) throws SQLException, IOException {
		this.host = host;
		this.port = port;
		db = DriverManager.getConnection("jdbc:h2:mem:standin-" + host + "-" + port + ";DB_CLOSE_DELAY=-1");
		for (String schema : new String[] { "schema.sql", "folders.sql", "workflow.sql", "users.sql", "lookup.sql" }) {
			try (InputStream in = Store.class.getResourceAsStream(schema)) {
				if (in == null) {
					continue;
				}
				final String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				for (String statement : script.split(";\\s*\\n")) {
					if (!statement.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
						db.createStatement().execute(statement);
					}
				}
			}
		}
		SaJMXConfiguration.getInstance().setProperties(SaJMXConstants.ConfigKey.RMI_BASIC, section("RMI_BASIC"));
	}

	private static Properties load(String name) {
		final Properties properties = new Properties();
		try (InputStream in = Store.class.getResourceAsStream(name)) {
			properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(name, e);
		}
		return properties;
	}

	/** The settings of a section, without the section's prefix; null for an unknown section. */
	Properties section(String section) {
		Properties result = null;
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith(section + ".")) {
				if (result == null) {
					result = new Properties();
				}
				result.setProperty(key.substring(section.length() + 1), settings.getProperty(key));
			}
		}
		return result;
	}

	/** The session of a token, or SaRMIAuthenticationException when there is none. */
	StandInSession session(int token) throws SaRMIAuthenticationException {
		final StandInSession session = sessions.get(token);
		if (session == null) {
			throw new SaRMIAuthenticationException("No session for token " + token + ".");
		}
		return session;
	}

	StandInSession open(String username, LicenseType license, String tenant) {
		final StandInSession session = new StandInSession(nextToken.getAndIncrement(), username, tenant, license);
		sessions.put(session.token(), session);
		return session;
	}

	/** The kind (DOCUMENT, FOLDER, LOOKUP, ...) of a document class, or SaRMIDDCException. */
	String kind(String ddcName) throws RemoteException {
		final List<Map<String, Object>> rows = query("SELECT KIND FROM DDC WHERE UPPER(NAME) = UPPER(?)", ddcName);
		if (rows.isEmpty()) {
			throw new SaRMIDDCException("Unknown document class: " + ddcName);
		}
		return (String) rows.get(0).get("KIND");
	}

	/** The names of the document classes of a kind, sorted. */
	String[] names(String kind) throws RemoteException {
		final List<String> names = new ArrayList<>();
		for (Map<String, Object> row : query("SELECT NAME FROM DDC WHERE KIND = ? ORDER BY NAME", kind)) {
			names.add((String) row.get("NAME"));
		}
		return names.toArray(new String[0]);
	}

	/** The names of the ACLs, sorted. */
	List<String> aclNames() throws RemoteException {
		final List<String> names = new ArrayList<>();
		for (Map<String, Object> row : query("SELECT DISTINCT NAME FROM ACL ORDER BY NAME")) {
			names.add((String) row.get("NAME"));
		}
		return names;
	}

	/**
	 * The fields of a document class: its table's columns but SYSROWID and SYSHDOC, which the server
	 * fills; a NOT NULL column, or one with the COMMENT 'mandatory' (which the table does not
	 * enforce), is a mandatory field.
	 */
	SaFieldDescription[] fields(String ddcName) throws RemoteException {
		kind(ddcName);
		final List<SaFieldDescription> fields = new ArrayList<>();
		try (ResultSet columns = db.getMetaData().getColumns(null, "PUBLIC", ddcName.toUpperCase(), null)) {
			while (columns.next()) {
				final String name = columns.getString("COLUMN_NAME");
				if (!name.equals("SYSROWID") && !name.equals("SYSHDOC")) {
					fields.add(new SaFieldDescription(name, columns.getInt("DATA_TYPE"),
							columns.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls
									|| "mandatory".equals(columns.getString("REMARKS"))));
				}
			}
		} catch (SQLException e) {
			throw new RemoteException(e.getMessage(), e);
		}
		return fields.toArray(new SaFieldDescription[0]);
	}

	/**
	 * Replaces each named parameter (":name") of a query outside its literals and quoted names by
	 * "?" and adds its value (a date as a Timestamp) to arguments; a parameter without a value gives
	 * the exception that missing makes of the message.
	 */
	static String bind(String query, Map<String, Object> parameters, List<Object> arguments,
			Function<String, RemoteException> missing) throws RemoteException {
		final StringBuffer sql = new StringBuffer();
		final Matcher matcher = PARAMETER.matcher(query);
		while (matcher.find()) {
			final String name = matcher.group(1);
			if (name == null) {
				matcher.appendReplacement(sql, Matcher.quoteReplacement(matcher.group()));
				continue;
			}
			if (parameters == null || !parameters.containsKey(name)) {
				throw missing.apply("No value for the parameter :" + name);
			}
			final Object value = parameters.get(name);
			arguments.add(value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
			matcher.appendReplacement(sql, "?");
		}
		matcher.appendTail(sql);
		return sql.toString();
	}

	/** Runs a query with parameters; each row maps its column labels (upper case) to values, in column order. */
	synchronized List<Map<String, Object>> query(String sql, Object... parameters) throws RemoteException {
		try (PreparedStatement statement = db.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}
			final List<Map<String, Object>> rows = new ArrayList<>();
			try (ResultSet result = statement.executeQuery()) {
				final int columns = result.getMetaData().getColumnCount();
				while (result.next()) {
					final Map<String, Object> row = new LinkedHashMap<>();
					for (int i = 1; i <= columns; i++) {
						row.put(result.getMetaData().getColumnLabel(i).toUpperCase(), result.getObject(i));
					}
					rows.add(row);
				}
			}
			return rows;
		} catch (SQLException e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}

	/** Runs an update with parameters; returns the number of rows changed. */
	synchronized int update(String sql, Object... parameters) throws RemoteException {
		try (PreparedStatement statement = db.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}

	/** Runs one type of operation for a session. */
	interface Handler<O, T> {
		T run(StandInSession session, O operation) throws RemoteException;
	}

	<O extends Operation<T>, T extends Serializable> void handle(Class<O> type, Handler<O, T> handler) {
		handlers.put(type, handler);
	}

	/** A time later than every one handed out before (folder changes, workflow history and comments). */
	synchronized Timestamp now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return new Timestamp(lastTime);
	}

	/** A lock on a document, held by a session. */
	record Lock(String ddcName, StandInSession owner) {
	}

	void close() {
		try {
			db.createStatement().execute("SHUTDOWN");
		} catch (SQLException e) {
			// closed already
		}
	}
}

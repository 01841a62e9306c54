/*
 * Tests HQL-style queries with named parameters, plain SQL search, and creating, updating and
 * deleting rows of the lookup table COUNTRY. The rows helper joins each result row's values with
 * spaces, so one string per row can be compared.
 */
package com.sydador.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sydador.exception.SaDBException;
import com.sydador.exception.SaDDCException;
import com.sydador.exception.SaSystemException;
import com.sydador.intf.SaDocumentInfo;
import com.sydador.intf.SaPropertyValue;
import com.sydador.rmi.SaQueryInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.StandIn;

/**
 * J15 search and J19 lookup entries, on the lookup table COUNTRY (DE 84, FR 68, IT 59, AT 9).
 */
class QueryTest {

	@Test
	void searchRunsTheQueryWithItsNamedParameters() throws Exception {
		final SaClassicConnector alice = StandIn.logon("alice", "wonderland");
		// POPULATION > 60 keeps DE, FR and IT; NAME LIKE "%an%" then drops Italy. The quoted
		// ':name' is a literal and is not bound, so NAME <> ':name' removes nothing.
		assertEquals(List.of("DE Germany 84", "FR France 68"), rows(alice.searchHQL(new SaQueryInfo(
				"SELECT CODE, NAME, POPULATION FROM COUNTRY WHERE POPULATION > :min AND NAME LIKE :name"
						+ " AND NAME <> ':name' ORDER BY CODE", Map.of("min", 60, "name", "%an%")))));
		// Lowercase keywords and ORDER BY a column number are accepted. POPULATION < 60 leaves AT
		// (9) and IT (59).
		assertEquals(List.of("AT", "IT"), alice.search("select CODE from COUNTRY where POPULATION < 60 order by 1")
				.stream().map(row -> row[0].getStringValue()).collect(Collectors.toList()));
		// A statement that is not a query is refused by search.
		assertThrows(SaSystemException.class, () -> alice.search("DELETE FROM COUNTRY"));
		// The :code parameter is left unbound, so the query fails at the database layer.
		assertThrows(SaDBException.class, () -> alice.searchHQL(new SaQueryInfo("SELECT * FROM COUNTRY WHERE CODE = :code")));
	}

	@Test
	void lookupEntriesAreRowsOfTheirTable() throws Exception {
		final SaClassicConnector bob = StandIn.logon("bob", "builder");
		// A property beginning with an underscore is passed along with the column values and does
		// not cause an error.
		final String es = bob.createLookupEntry("COUNTRY", props("CODE", "ES", "NAME", "Spain", "_inhibit_workflow_", "true"));
		// Table and column names are matched regardless of case.
		final String pt = bob.createLookupEntry("country", props("code", "PT", "NAME", "Portugal"));
		// The update changes NAME and fills POPULATION.
		bob.updateLookupEntry("COUNTRY", es, props("NAME", "España", "POPULATION", "48"));
		bob.deleteLookupEntry("COUNTRY", pt);
		// pt was deleted, so only es matches, now with its updated values.
		assertEquals(List.of("ES España 48"), rows(bob.searchHQL(new SaQueryInfo(
				"SELECT CODE, NAME, POPULATION FROM COUNTRY WHERE SYSROWID IN (:es, :pt)", Map.of("es", es, "pt", pt)))));
		// Neither CURRENCY nor INVOICE is accepted as a lookup table.
		assertThrows(SaDDCException.class, () -> bob.createLookupEntry("CURRENCY", props("CODE", "EU")));
		assertThrows(SaDDCException.class, () -> bob.createLookupEntry("INVOICE", props("NUMBER", "1")));
		// An entry with no CODE is refused, and so is an update to a column that COUNTRY does not
		// have.
		assertThrows(SaDDCException.class, () -> bob.createLookupEntry("COUNTRY", props("NAME", "Nowhere")));
		assertThrows(SaDDCException.class, () -> bob.updateLookupEntry("COUNTRY", es, props("CAPITAL", "Madrid")));
		// pt is already deleted, so a second delete fails.
		assertThrows(SaDDCException.class, () -> bob.deleteLookupEntry("COUNTRY", pt));
	}

	private static Properties props(String... namesAndValues) {
		final Properties props = new Properties();
		// Arguments are name and value pairs; an odd count fails on the missing value.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			props.setProperty(namesAndValues[i], namesAndValues[i + 1]);
		}
		return props;
	}

	private static List<String> rows(List<SaDocumentInfo> documents) {
		// Each document's values, in column order, are joined with spaces, for example "ES España
		// 48".
		return documents.stream().map(document -> Arrays.stream(document.getValues()).map(SaPropertyValue::getStringValue)
				.collect(Collectors.joining(" "))).collect(Collectors.toList());
	}
}

/*
 * Checks that validatedQueryString accepts plain selects and refuses null, blank input,
 * data-changing statements, WITH, statement separators, comments, unclosed quotes and CALL or
 * UPDATE nested in a query.
 */
package com.sydador.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ClassicConnectorUtilTest {

	@Test
	void validatedQueryStringRefusesWhatCouldChangeDataOrHideCode() {
		final ClassicConnectorUtil util = new ClassicConnectorUtil();
		// Keywords here sit inside a column name, a string literal with a doubled quote or a
		// quoted identifier, and they must not trip the check.
		for (String query : new String[] { "select * from T", "FROM T where A = :a", "Select updated_at from T",
				"select A from T where B = 'drop; -- it''s /*'", "select \"delete\" from T" }) {
			assertTrue(util.validatedQueryString(query), query);
		}
		for (String query : new String[] { null, " ", "delete from T", "with x as (select 1) select * from x",
				"select * from T; drop table T", "select * from T -- x", "select * from T /* x */",
				"select * from T where A = 'x", "select \"A from T", "SELECT * FROM T WHERE A IN (CALL X())",
				"select * from T where exists (update T set A = 1)" }) {
			assertFalse(util.validatedQueryString(query), query);
		}
	}
}

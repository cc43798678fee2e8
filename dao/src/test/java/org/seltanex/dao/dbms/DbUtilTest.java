/*
 * Checks the name conversions in both directions, including null and names with no separator.
 */
package org.seltanex.dao.dbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Java名とDB名の変換.
 */
public class DbUtilTest {
	@Test
	public void convertsBothWays() {
		assertEquals("user_name", DbUtil.convertJavaNameByDBName("userName"));
		assertEquals("user_info", DbUtil.convertJavaNameByDBName("UserInfo"));
		// A name with no uppercase letters passes through unchanged.
		assertEquals("user", DbUtil.convertJavaNameByDBName("user"));
		assertNull(DbUtil.convertJavaNameByDBName(null));
		assertEquals("userName", DbUtil.convertDBNameByJavaName(false, "user_name"));
		// head set to true also capitalizes the first letter.
		assertEquals("UserInfo", DbUtil.convertDBNameByJavaName(true, "user_info"));
		assertEquals("id", DbUtil.convertDBNameByJavaName(false, "id"));
	}
}

/*
 * Holds a column name and an int type code, defaulting to null and -1.
 */
package org.seltanex.dao.dbms;

class ColumnChild {
	public String name = null;
	public int type = -1;

}

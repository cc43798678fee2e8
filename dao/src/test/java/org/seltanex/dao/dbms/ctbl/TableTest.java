/*
 * Compares the exact drop and create script that each DBMS Table builds from one INI definition of
 * book.
 */
package org.seltanex.dao.dbms.ctbl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.seltanex.conf.Config;

/**
 * 各DBMSのテーブル作成SQL.
 */
public class TableTest {
	/**
	 * The INI has a "#" comment line, spaces around "=" and ",", an uppercase INT that is matched
	 * ignoring case, a key flag that adds code to the primary key next to id, and type=InnoDB,
	 * which only the MySQL output uses.
	 */
	private static final String INI = "# books\n[book]\ntype=InnoDB\ntitle = char, not null\nisbn=long,unique\ncode=INT,key\n";

	private static String create(Table t) throws Exception {
		return t.createTable(new Config(INI));
	}

	@Test
	public void eachDbmsGivesItsCreateStatements() throws Exception {
		// H2 makes id NOT NULL UNIQUE with a book_id_seq sequence, and the key column code becomes
		// NOT NULL.
		assertEquals("drop table book; \ncreate table book(id BIGINT NOT NULL UNIQUE,title VARCHAR(255) NOT NULL,"
			+ "isbn BIGINT UNIQUE,code INTEGER NOT NULL,CONSTRAINT book_pk PRIMARY KEY(id,code)) ; \n"
			+ "create sequence book_id_seq; \n", create(new TableH2()));
		assertEquals("drop table book; \ncreate table book(id BIGINT NOT NULL,title VARCHAR(255) NOT NULL,"
			+ "isbn BIGINT,code INTEGER NOT NULL,CONSTRAINT book_pk PRIMARY KEY(id,code)) ; \n"
			+ "create sequence book_id_seq; \n", create(new TableHSql()));
		// Derby ends statements with a newline only, numbers id with an identity column and no
		// sequence, and drops UNIQUE from isbn.
		assertEquals("drop table book\ncreate table book(id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY "
			+ "(START WITH 1, INCREMENT BY 1),title VARCHAR(255) NOT NULL,isbn BIGINT,code INT NOT NULL,"
			+ "PRIMARY KEY(id,code))\n", create(new TableDerby()));
		assertEquals("drop table book; \ncreate table book(id BIGINT NOT NULL UNIQUE,title VARCHAR(255) NOT NULL,"
			+ "isbn BIGINT UNIQUE,code INTEGER NOT NULL,PRIMARY KEY(id,code)) ; \n"
			+ "create sequence book_id_seq; \n", create(new TableFireBird()));
		// MySQL uses AUTO_INCREMENT instead of a sequence, sizes char as VARCHAR(85), and appends
		// type=InnoDB.
		assertEquals("drop table book; \ncreate table book(id BIGINT UNSIGNED NOT NULL AUTO_INCREMENT,"
			+ "title VARCHAR(85) NOT NULL,isbn BIGINT UNIQUE,code INT NOT NULL,PRIMARY KEY(id,code))type=InnoDB ; \n",
			create(new TableMySql()));
		assertEquals("drop table book; \ncreate table book(id INT8 UNIQUE NOT NULL,title VARCHAR(255) NOT NULL,"
			+ "isbn INT8 UNIQUE,code INT4 NOT NULL,CONSTRAINT book_pk PRIMARY KEY(id,code)) ; \n"
			+ "create sequence book_id_seq; \n", create(new TablePostgre()));
	}
}

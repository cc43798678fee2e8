/*
 * Generates MySQL DDL text from a Config, where each section is a table and each key in a section
 * is a column whose values give its type, NOT NULL or UNIQUE flags, and primary-key membership.
 * createTable(Config) walks every section and feeds a shared buffer through createOneSection,
 * which writes a drop statement followed by a create statement. addColumn, dropColumn,
 * addPrimaryKey and dropPrimaryKey build alter statements using the same value rules. A key named
 * id (any case) and any key TableUtil.isType accepts never become ordinary columns. The typeBy
 * methods supply the MySQL type names that TableUtil maps values onto.
 */
package org.seltanex.dao.dbms.ctbl;

import java.util.HashSet;

import org.seltanex.conf.Config;

/**
 * MySql用.
 *
 */
public class TableMySql implements Table {
	/**
	 * 実行するPlatformの取得.
	 *
	 * @return			String		platformが返されます(小文字).
	 */
	@Override
	public String getAdapter() {
		// Lower-case platform key used to pick this generator.
		return "mysql";
	}

	/**
	 * テーブル作成.
	 *
	 * @param params		Config	対象のパラメータ情報を設定します.
	 * @return				String	作成対象のSQL情報が返されます.
	 */
	@Override
	public String createTable(Config params) {
		final StringBuilder buf = new StringBuilder();
		final Object[] sections = params.getSections();
		// No sections yields null, not an empty string, so callers must handle null here.
		if (sections == null || sections.length <= 0) {
			return null;
		}
		final int len = sections.length;
		for (int i = 0; i < len; i ++) {
			// Null sections are skipped, so the result can still be empty when every section is
			// null.
			if (sections[i] == null) {
				continue;
			}
			// Each section appends its own drop and create statements to the one buffer, in
			// section order.
			createOneSection(buf, (String) sections[i], params);
		}
		return buf.toString();
	}

	// booleanタイプ.
	@Override
	public String typeByBoolean() {
		// Booleans are stored as small integers, matching the "1" and "0" from getBooleanByTrue
		// and getBooleanByFalse.
		return "TINYINT(1)";
	}

	// intタイプ.
	@Override
	public String typeByInt() {
		return "INT";
	}

	// longタイプ.
	@Override
	public String typeByLong() {
		return "BIGINT";
	}

	// floatタイプ.
	@Override
	public String typeByFloat() {
		return "FLOAT";
	}

	// doubleタイプ.
	@Override
	public String typeByDouble() {
		return "DOUBLE";
	}

	// bytesタイプ.
	@Override
	public String typeByBytes() {
		return "LONGBLOB";
	}

	// 文字列タイプ.
	@Override
	public String typeByChar() {
		return "VARCHAR(85)"; // utf8の場合は約85文字程度.
	}

	// テキストタイプ.
	@Override
	public String typeByText() {
		return "TEXT";
	}

	// date日付タイプ.
	@Override
	public String typeByDate() {
		return "DATE";
	}

	// time時刻タイプ.
	@Override
	public String typeByTime() {
		return "TIME";
	}

	// タイムスタンプタイプ.
	@Override
	public String typeByTimestamp() {
		return "DATETIME";
	}

	// プライマリキー名.
	@Override
	public String primaryKeyName() {
		return "PRIMARY KEY";
	}

	// インデックス名.
	@Override
	public String indexName() {
		return null; // インデックスはPlatformによっては不要な場合あり.
	}

	/// notNull名.
	@Override
	public String notNullName() {
		return "NOT NULL";
	}

	/// unique名.
	@Override
	public String uniqueName() {
		return "UNIQUE";
	}

	/**
	 * １つの定義をSQL構築.
	 *
	 * @param buf			StringBuilder	対象のバッファを設定します.
	 * @param section		String			対象のセクション情報を設定します.
	 * @param params		Config			対象のパラメータ情報を設定します.
	 */
	private void createOneSection(final StringBuilder buf,
		String section, final Config params) {
		if(section == null) {
			return;
		}
		final Object[] keys = params.getKeys(section);
		if (keys == null || keys.length <= 0) {
			return;
		}
		final int len = keys.length;
		String tableType = null;
		final HashSet<String> primaryKey = new HashSet<String>();
		// The drop is written first so rerunning the script rebuilds the table from scratch.
		buf.append(dropTable(section));
		buf.append("create table ").append(section).append("(");
		// The surrogate id column is always first; config keys named id are skipped below so it is
		// never declared twice.
		buf.append("id BIGINT UNSIGNED NOT NULL AUTO_INCREMENT");
		// Starting true makes the first iteration write the comma that follows the id column.
		boolean next = true;
		for (int i = 0; i < len; i ++) {
			// A comma is written at the top of an iteration only after a column was emitted, so
			// skipped keys do not produce doubled commas.
			if (next == true) {
				buf.append(",");
				next = false;
			}
			String key = (String) keys[i];
			String type = null;
			String not_null = null;
			String unique = null;
			// Every value of the key is examined; a later value that sets the same property
			// overwrites an earlier one.
			final String[] one = params.getAll(section, key);
			final int lenJ = one.length;
			// One-element array used as an out parameter that getColumnType fills with which flag
			// it matched.
			final int[] mode = new int[1];
			// システム側で処理される標準のＩＤの場合.
			if("id".equals(key.toLowerCase())) {
				continue;
			// テーブルタイプを直接指定してる場合.
			} else if(TableUtil.isType(key) == true) {
				// Only the first value of a table-type key is used, and later one replaces any
				// earlier table-type key.
				tableType = one[0];
				continue;
			}
			for (int j = 0; j < lenJ; j ++) {
				String tmp = null;
				// カラムに対して、強制的に文字タイプを指定してる場合.
				if((tmp = TableUtil.getColumnName(this, one[j])) != null) {
					type = tmp;
				// カラムタイプ設定の場合.
				} else if((tmp = TableUtil.getColumnType(mode, this, one[j])) != null) {
					// Mode 1 sets the NOT NULL text and mode 2 the UNIQUE text; any other mode is
					// ignored.
					switch(mode[0]) {
					case 1: not_null = tmp; break;
					case 2: unique = tmp; break;
					}
				// インデックス設定の場合.
				} else if(TableUtil.isIndex(one[j]) == true) {
					// Index and key markers are handled alike: the column joins the composite
					// primary key and is forced NOT NULL.
					primaryKey.add(key.toLowerCase());
					not_null = notNullName();
				// プライマリーキー設定の場合.
				} else if(TableUtil.isKey(one[j]) == true) {
					primaryKey.add(key.toLowerCase());
					not_null = notNullName();
				}
			}
			// A key with no type is omitted from the column list, but any primary-key membership
			// it gained above is kept.
			if(type == null) {
				continue; // 未定義の場合は出力しない.
			}

			buf.append(key.toLowerCase()).append(" ").append(type);
			if(unique != null) { buf.append(" ").append(unique); }
			if(not_null != null) { buf.append(" ").append(not_null); }
			next = true;
		}
		// Guarantees exactly one comma before the PRIMARY KEY clause whether or not the last key
		// was emitted.
		if(buf.toString().endsWith(",") == false) {
			buf.append(",");
		}
		// プライマリーキーの定義をセット.
		if(primaryKey.size() > 0) {
			// The key always starts with id, then the marked columns in HashSet order, which need
			// not match config order; duplicates collapse.
			buf.append(primaryKeyName()).append("(");
			buf.append("id");
			final Object[] vals = primaryKey.toArray();
			final int lenI = vals.length;
			for(int j = 0; j < lenI; j ++) {
				buf.append(",").append(vals[j]);
			}
			buf.append(")");
		} else {
			buf.append(primaryKeyName()).append("(id)");
		}
		buf.append(")");
		// For example table type InnoDB yields ...)type=InnoDB, with no space before type.
		if(tableType != null) {
			buf.append("type=").append(tableType);
		}
		// Example: section user whose key name resolves to VARCHAR(85) and is marked as key gives
		// "drop table user; \ncreate table user(id BIGINT UNSIGNED NOT NULL AUTO_INCREMENT,name
		// VARCHAR(85) NOT NULL,PRIMARY KEY(id,name)) ; \n".
		buf.append(" ; \n");
	}

	/**
	 * 1つのテーブル作成.
	 *
	 * @param name			String		作成対象のテーブル名を設定します.
	 * @param config		Config		対象のパラメータ情報を設定します.
	 * @return				String		作成のSQL情報が返されます.
	 */
	@Override
	public String createTable(String name, Config config) {
		final StringBuilder buf = new StringBuilder();
		// Builds one table only; a name with no keys gives an empty string rather than null.
		createOneSection(buf, name, config);
		return buf.toString();
	}

	/**
	 * テーブル削除.
	 *
	 * @param name			String		対象のテーブル名を設定します.
	 * @return				String		削除のSQL情報が返されます.
	 */
	@Override
	public String dropTable(String name) {
		final StringBuilder buf = new StringBuilder();
		buf.append("drop table ").append(name).append("; \n");
		return buf.toString();
	}

	/**
	 * カラム追加.
	 *
	 * @param table			String		対象のテーブル名を設定します.
	 * @param column		String		対象のカラム名を設定します.
	 * @param config		Config		対象のパラメータ情報を設定します.
	 * @return				String		追加のSQL情報が返されます.
	 */
	@Override
	public String addColumn(String table, String column, Config config) {
		// システム側で処理されるため設定しない.
		if("id".equals(column.toLowerCase()) == true) { return ""; }
		// テーブルタイプ処理の場合も処理しない.
		else if(TableUtil.isType(column) == true) { return ""; }
		// Reached only for ordinary columns; the id and table-type cases above return an empty
		// string.
		final StringBuilder buf = new StringBuilder();
		buf.append("alter table ").append(table).append(" add ");
		String type = null;
		String not_null = null;
		String unique = null;
		// Same value rules as createOneSection, except index and key markers only force NOT NULL
		// here; the key itself comes from addPrimaryKey.
		final String[] one = config.getAll(table, column);
		final int lenJ = one.length;
		final int[] mode = new int[1];
		for (int j = 0; j < lenJ; j ++) {
			String tmp = null;
			// カラムに対して、強制的に文字タイプを指定してる場合.
			if((tmp = TableUtil.getColumnName(this, one[j])) != null) {
				type = tmp;
			// カラムタイプ設定の場合.
			} else if((tmp = TableUtil.getColumnType(mode, this, one[j])) != null) {
				switch(mode[0]) {
				case 1: not_null = tmp; break;
				case 2: unique = tmp; break;
				}
			// インデックス設定の場合.
			} else if(TableUtil.isIndex(one[j]) == true) {
				not_null = notNullName();
			// プライマリーキー設定の場合.
			} else if(TableUtil.isKey(one[j]) == true) {
				not_null = notNullName();
			}
		}
		// 未定義の場合.
		if(type == null) {
			// Empty string lets callers concatenate results without null checks.
			return ""; // 未定義の場合追加しない.
		}
		// The column name is lower-cased here, whereas dropColumn uses it as given.
		buf.append(column.toLowerCase()).append(" ").append(type);
		if(unique != null) { buf.append(" ").append(unique); }
		if(not_null != null) { buf.append(" ").append(not_null); }
		buf.append("; \n");
		return buf.toString();
	}

	/**
	 * カラム削除.
	 *
	 * @param table			String		対象のテーブル名を設定します.
	 * @param column		String		対象のカラム名を設定します.
	 * @return				String		削除のSQL情報が返されます.
	 */
	@Override
	public String dropColumn(String table, String column) {
		// システム側で処理されるため設定しない.
		if("id".equals(column.toLowerCase()) == true) { return ""; }
		// テーブルタイプ処理の場合も処理しない.
		else if(TableUtil.isType(column) == true) { return ""; }
		final StringBuilder buf = new StringBuilder();
		buf.append("alter table ").append(table).append(" drop ")
			.append(column).append("; \n");
		return buf.toString();
	}

	/**
	 * プライマリーキー追加.
	 *
	 * @param table			String		対象のテーブル名を設定します.
	 * @param config		Config		対象のパラメータ情報を設定します.
	 * @return				String		プライマリーキー追加のSQL情報が返されます.
	 */
	@Override
	public String addPrimaryKey(String table, Config config) {
		// No keys gives an empty string, unlike createTable(Config), which returns null.
		final Object[] keys = config.getKeys(table);
		if (keys == null || keys.length <= 0) {
			return "";
		}
		final StringBuilder buf = new StringBuilder();
		buf.append("alter table ").append(table).append(" add ");
		final int len = keys.length;
		final HashSet<String> primaryKey = new HashSet<String>();
		for (int i = 0; i < len; i ++) {
			final String key = (String) keys[i];
			// 除外の場合.
			if("id".equals(key.toLowerCase()) == true) {
				continue;
			} else if(TableUtil.isType(key) == true) {
				continue;
			}
			// プライマリーキーの追加.
			final String[] one = config.getAll(table, key);
			final int lenJ = one.length;
			for(int j = 0; j < lenJ; j ++) {
				// インデックス設定の場合.
				if(TableUtil.isIndex(one[j]) == true) {
					primaryKey.add(key.toLowerCase());
				// プライマリーキー設定の場合.
				} else if(TableUtil.isKey(one[j]) == true) {
					primaryKey.add(key.toLowerCase());
				}
			}
		}
		// プライマリーキーの定義をセット.
		if(primaryKey.size() > 0) {
			// Same key layout as createOneSection: id first, then marked columns in HashSet order.
			buf.append(primaryKeyName()).append("(");
			buf.append("id");
			final Object[] vals = primaryKey.toArray();
			final int lenI = vals.length;
			for(int j = 0; j < lenI; j ++) {
				buf.append(",").append(vals[j]);
			}
			buf.append(")");
		} else {
			// With no marked columns the key is just id.
			buf.append(primaryKeyName()).append("(id)");
		}
		buf.append(" ; \n");
		return buf.toString();
	}

	/**
	 * プライマリーキー削除.
	 *
	 * @param table			String		対象のテーブル名を設定します.
	 * @return				String		プライマリーキー削除のSQL情報が返されます.
	 */
	@Override
	public String dropPrimaryKey(String table) {
		// No constraint name is needed because this statement drops the table's one primary key
		// directly.
		return "alter table " + table + " drop primary key ; \n";
	}

	/**
	 * シーケンス削除.
	 *
	 * @param table			String		対象のテーブル名を設定します.
	 * @return				String		シーケンス削除のSQL情報が返されます.
	 */
	@Override
	public String dropSequence(String table) {
		// 存在しないため処理なし.
		return null;
	}

	/**
	 * 論理演算のTRUE設定用文字列を取得.
	 *
	 * @return			String		TRUE設定の文字列が返されます.
	 */
	public String getBooleanByTrue() {
		// Matches the TINYINT(1) boolean column type.
		return "1";
	}

	/**
	 * 論理演算のFALSE設定用文字列を取得.
	 *
	 * @return			String		FALSE設定の文字列が返されます.
	 */
	public String getBooleanByFalse() {
		return "0";
	}

	/**
	 * 文字長用のバイト数変換.
	 *
	 * 与えたサイズを元にUTF8文字のサイズに変換します.
	 *
	 * @param size			int		サイズを設定します.
	 * @return				int		変換されたUTF8文字サイズが返されます.
	 */
	public int getUTF8CharSize(int size) {
		// mysqlのutf8は１文字に付き、最大3byteとして扱う.
		size = (size / 3);
		// Integer division floors, so 255 gives 85 and 10 gives 3; anything below 3, including
		// zero or negatives, ends at 0 or less and is raised to 1.
		if(size <= 0) {
			size = 1;
		}
		return size;
	}

	/**
	 * セミコロンを取得.
	 *
	 * @return			String		セミコロンが返されます.
	 */
	public String getSemicolon() {
		return ";";
	}

	/** 多重起動を許可するか(InsertID使用). **/
	public boolean isInsertId() {
		// Fixed true for this platform.
		return true;
	}

	/** タイプ名に対するデータ変換処理. **/
	public String convertTypeToData(String type, String value) {
		// 何もしない.
		return value;
	}
}

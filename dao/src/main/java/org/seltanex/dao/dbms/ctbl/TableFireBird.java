/*
 * Builds Firebird DDL text from Config sections, where each section names a table and each of its
 * keys names a column whose values carry type and constraint words. createTable(Config) passes
 * every non-null section to createOneSection. That method writes a drop, then a create with a
 * plain BIGINT NOT NULL UNIQUE id column and a primary key of id plus any columns flagged as index
 * or key, and then a lower-cased <section>_id_seq sequence. The alter methods handle single
 * columns and keys, and dropSequence removes the sequence. Each statement ends with a semicolon,
 * matching getSemicolon, and isInsertId reports that id values may be given on insert.
 */
package org.seltanex.dao.dbms.ctbl;

import java.util.HashSet;

import org.seltanex.conf.Config;

/**
 * FireBird用のTableクラス.
 */
public class TableFireBird implements Table {
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String getAdapter() {
		return "firebirdsql";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String createTable(Config params) {
		final StringBuilder buf = new StringBuilder();
		final Object[] sections = params.getSections();
		if(sections != null && sections.length > 0) {
			final int len = sections.length;
			for(int i = 0; i < len; i ++) {
				if(sections[i] != null) {
					createOneSection(buf, (String)sections[i], params);
				}
			}
			
			return buf.toString();
		}		
		return null;
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String typeByBoolean() {
		// Booleans are stored as one character holding the 1 or 0 given by getBooleanByTrue and
		// getBooleanByFalse.
		return "CHAR(1)";
	}

	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String typeByInt() {
		return "INTEGER";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String typeByLong() {
		return "BIGINT";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String typeByFloat() {
		return "FLOAT";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String typeByDouble() {
		return "DOUBLE PRECISION";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String typeByBytes() {
		return "BLOB SUB_TYPE 0";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String typeByChar() {
		return "VARCHAR(255)";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String typeByText() {
		// Large text uses a VARCHAR capped at 32767 rather than a BLOB type, unlike typeByBytes.
		return "VARCHAR(32767)";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String typeByDate() {
		return "DATE";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String typeByTime() {
		return "TIME";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String typeByTimestamp() {
		return "TIMESTAMP";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String primaryKeyName() {
		return "PRIMARY KEY";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String indexName() {
		// Null follows the interface rule that an empty name is returned as null; Firebird gets no
		// index keyword here.
		return null;
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String notNullName() {
		return "NOT NULL";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String uniqueName() {
		return "UNIQUE";
	}
	
	
	// セクション単位の作成.
	private void createOneSection(StringBuilder buf, String section, Config params) {
		// Each key starts again from these nulls, so attributes never carry over between columns;
		// only the per-key copies are ever changed.
		final String type = null;
		String not_null = null;
		String unique = null;
		
		// カレントのセクションが空の場合、処理対象外.
		if(section == null) {
			return;
		}
		
		// セクションで指定されているキー情報を取得.
		Object[] keys = params.getKeys(section);
		// A section with no keys writes nothing, so neither the drop nor the sequence appears for
		// it.
		if(keys != null && keys.length > 0) {
			final int len = keys.length;
			// Lower-cased names of columns flagged as index or key. The HashSet drops duplicates
			// and keeps no fixed order, so the column order in PRIMARY KEY(...) can differ from
			// the config.
			final HashSet<String> primaryKey = new HashSet<String>();
			
			// ドロップSQL設定.
			buf.append(dropTable(section));
			
			// Table生成SQL設定.
			buf.append("create table ").append(section).append("(");
			// 最初のラインはidカラムで構成されます.
			buf.append("id BIGINT NOT NULL UNIQUE");
			
			// next is true while the last item written still needs a comma; it starts true so the
			// first column follows id, and skipped keys leave it false.
			boolean next = true;
			for(int i = 0; i < len; i ++) {
				if(next) {
					buf.append(",");
					next = false;
				}
				
				// キーが"id"もしくはtypeの場合は処理対象外.
				String key = (String)keys[i];
				String sType = type;
				String sNot_null = not_null;
				String sUnique = unique;
				String[] strs = params.getAll(section, key);
				int lenJ = strs.length;
				int[] mode = new int[1];
				
				// keyがidかtype以外の場合.
				if(!"id".equals(key.toLowerCase()) &&
					!TableUtil.isType(key)) {					
					// Each value is checked in turn, and when several values set the same
					// attribute the last one wins.
					for(int j = 0; j < lenJ; j ++) {
												
						String tmp = null;
						
						// タイプの取得.
						if((tmp = TableUtil.getColumnName(this, strs[j])) != null) {
							sType = tmp;
						
						// NotNull or Uniqueの取得.
						} else if((tmp = TableUtil.getColumnType(mode, this, strs[j])) != null) {
							// mode[0] tells which attribute getColumnType matched: 1 sets the
							// not-null part, 2 sets the unique part, and other values are ignored.
							switch(mode[0]) {
								case 1: // not null.
									sNot_null = tmp;
									break;
								case 2: // unique.
									sUnique = tmp;
									break;
							}
						} else {
							// index.
							if(TableUtil.isIndex(strs[j])) {
								// Index and key values both put the column into the composite
								// primary key and force NOT NULL on it.
								primaryKey.add(key.toLowerCase());
								sNot_null = notNullName();
							}
							// key(PrimaryKey).
							if(TableUtil.isKey(strs[j])) {
								primaryKey.add(key.toLowerCase());
								sNot_null = notNullName();
							}
						}
					}
					// [項目名 項目タイプ]の設定.
					if(sType != null) {
						// Only columns with a resolved type are written; a flagged column without
						// a type still stays in primaryKey.
						buf.append(key.toLowerCase()).append(" ")
							.append(sType);
						// [項目名 項目タイプ Unqie]の設定.
						if(sUnique != null) {
							buf.append(" ").append(sUnique);
						}
						// [項目名 項目タイプ Unqie nullチェック].
						if(sNot_null != null) {
							buf.append(" ").append(sNot_null);
						}
						next = true;
					}
				}
			}
			
			// Makes sure exactly one comma comes before the key clause, whether the last key was
			// written (no comma yet) or skipped (comma already there).
			if(!buf.toString().endsWith(",")) {
				buf.append(",");
			}
			
			// Example: section item with key code valued as a type plus key gives ...,code <type>
			// NOT NULL,PRIMARY KEY(id,code)) ; followed by the sequence item_id_seq.
			if(primaryKey.size() > 0) {
				// プライマリキー(Key)の設定.
				buf.append(primaryKeyName()).append("(");
				buf.append("id");
				Object[] vals = primaryKey.toArray();
				final int lenI = vals.length;
				for(int i = 0; i < lenI; i ++) {
					buf.append(",").append(vals[i]);
				}
				buf.append(")");				
			} else {
				// idのみをプライマリーキーとする.
				buf.append(primaryKeyName());
				buf.append("(id)");
			}
			// The id column has no auto-numbering of its own, so a sequence named from the
			// lower-cased section is created right after the table.
			buf.append(")");
			
			// １行の終了.
			buf.append(" ; \n");
			// シーケンス項目を処理.
			buf.append("create sequence ").append(section.toLowerCase()).append("_id_seq").append("; \n");
		}
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String createTable(String si, Config config) {
		// Writes the drop, create and sequence text for one section only; a null section or one
		// without keys gives an empty string.
		final StringBuilder buf = new StringBuilder();
		
		// 各セクションの作成処理.
		createOneSection(buf, si, config);
		
		return buf.toString();
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String dropTable(String si) {
		final StringBuilder buf = new StringBuilder();
		// Unlike Derby, a semicolon ends the statement, matching getSemicolon.
		buf.append("drop table ").append(si).append("; \n");
		return buf.toString();
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String addColumn(String si, String column, Config config) {
		// Uses the same value scan as createOneSection, but index and key only force NOT NULL
		// here; the primary key is handled by addPrimaryKey.
		String type = null;
		String not_null = null;
		String unique = null;
		int[] mode = new int[1];
		
		// keyがidかtype以外の場合.
		if(!"id".equals(column.toLowerCase()) &&
			!TableUtil.isType(column)) {
			final StringBuilder buf = new StringBuilder();
			
			// カラム追加SQL設定.
			buf.append("alter table ").append(si).append(" add ");
			
			String[] strs = config.getAll(si, column);
			int lenJ = strs.length;
			
			for(int j = 0; j < lenJ; j ++) {
				
				String tmp = null;
				// 値の取得.
				if((tmp = TableUtil.getColumnName(this, strs[j])) != null) {
					type = tmp;
				} else if((tmp = TableUtil.getColumnType(mode, this, strs[j])) != null) {
					switch(mode[0]) {
						case 1: // not null.
							not_null = tmp;
							break;
						case 2: // unique.
							unique = tmp;
							break;
					}
				} else {
					if(TableUtil.isIndex(strs[j]) || TableUtil.isKey(strs[j])) {
						not_null = notNullName();
					}
				}
			}
			
			// [項目名 項目タイプ]の設定.
			if(type == null) {
				// When no value resolves to a type, an empty string is returned instead of a
				// statement.
				return "";
			}
			buf.append(column.toLowerCase()).append(" ")
				.append(type);
			// [項目名 項目タイプ Unqie]の設定.
			if(unique != null) {
				buf.append(" ").append(unique);
			}
			// [項目名 項目タイプ Unqie nullチェック].
			if(not_null != null) {
				buf.append(" ").append(not_null);
			}
			
			// １行の終了.
			buf.append("; \n");
			
			return buf.toString();
		}
		return "";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String dropColumn(String si, String column) {
		// The id column and type keys are never dropped; the column name keeps its given case,
		// while addColumn lower-cases it.
		if(!"id".equals(column.toLowerCase()) &&
			!TableUtil.isType(column)) {
			final StringBuilder buf = new StringBuilder();
			// ドロップSQL設定.
			buf.append("alter table ").append(si).append(" drop ").append(column).append("; \n");
			return buf.toString();
		}
		return "";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String addPrimaryKey(String si, Config config) {
		// セクションで指定されているキー情報を取得.
		Object[] keys = config.getKeys(si);
		// Rebuilds the key list the way createOneSection does. For example, code flagged as key
		// gives "alter table item add PRIMARY KEY(id,code) ;", and no flagged column gives PRIMARY
		// KEY(id). A section without keys gives an empty string.
		if(keys != null && keys.length > 0) {
			final StringBuilder buf = new StringBuilder();
			// プライマリキー追加SQL設定.
			buf.append("alter table ").append(si).append(" add ");
			final int len = keys.length;
			final HashSet<String> primaryKey = new HashSet<String>();
			
			for(int i = 0; i < len; i ++) {
				// キーが"id"もしくはtypeの場合は処理対象外.
				String key = (String)keys[i];
				
				// keyがidかtype以外の場合.
				if(!"id".equals(key.toLowerCase()) &&
					!TableUtil.isType(key)) {
					String[] strs = config.getAll(si, key);
					int lenJ = strs.length;
					for(int j = 0; j < lenJ; j ++) {
						// プライマリキーの検出.
						if(TableUtil.isIndex(strs[j]) || TableUtil.isKey(strs[j])) {
							primaryKey.add(key.toLowerCase());
						}
					}
				}
			}
			
			if(primaryKey.size() > 0) {
				// プライマリキー(Key)の設定.
				buf.append(primaryKeyName()).append("(");
				buf.append("id");
				Object[] vals = primaryKey.toArray();
				final int lenI = vals.length;
				for(int i = 0; i < lenI; i ++) {
					buf.append(",").append(vals[i]);
				}
				buf.append(")");				
			} else {
				// idのみをプライマリーキーとする.
				buf.append(primaryKeyName()).append("(id)");
			}
			// １行の終了.
			buf.append(" ; \n");
			
			return buf.toString();
		}
		return "";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String dropPrimaryKey(String si) {
		// The key is dropped without naming a constraint; the statement ends with a semicolon like
		// the others here.
		return "alter table " + si + " drop primary key ; \n";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String dropSequence(String si) {
		final StringBuilder buf = new StringBuilder();
		// The table name is used as given, while createOneSection lower-cases the section when it
		// creates the sequence, so the two names match only for lower-case table names.
		buf.append("drop sequence ").append(si).append("_id_seq").append("; \n");
		return buf.toString();
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String getBooleanByTrue() {
		return "1";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String getBooleanByFalse() {
		return "0";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public int getUTF8CharSize(int len) {
		// UTF-8 uses at most three bytes for a Basic Multilingual Plane character, so 10
		// characters give 30 bytes.
		return len * 3;
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String getSemicolon() {
		return ";";
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public boolean isInsertId() {
		// True because the id column is a plain BIGINT with no generated value, so an insert can
		// supply it.
		return true;
	}
	
	/**
	 * {@inheritDoc TableFireBird}
	 */
	@Override
	public String convertTypeToData(String type, String value) {
		// No type gets a cast here; every value is returned unchanged, including date, time and
		// timestamp values.
		return value;
	}
	
}

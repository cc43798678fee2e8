/*
 * Builds Derby DDL text from Config sections, where each section names a table and each of its
 * keys names a column whose values carry type and constraint words. createTable(Config) passes
 * every non-null section to createOneSection. That method writes a drop statement, then a create
 * statement with an auto-numbered id column and a primary key made of id plus any columns flagged
 * as index or key. addColumn, dropColumn, addPrimaryKey and dropPrimaryKey return alter statements
 * for one table. The other methods give the Derby type names, boolean literals and value casts
 * that callers and TableUtil look up through the Table interface.
 */
package org.seltanex.dao.dbms.ctbl;

import java.util.HashSet;

import org.seltanex.conf.Config;

/**
 * Derby用のTableクラス.
 */
public class TableDerby implements Table {
	/**
	 * {@inheritDoc TableDerby}
	 */
	@Override
	public String getAdapter() {
		return "derby";
	}
	
	/**
	 * Output for all sections goes into one buffer in getSections order. Null is returned only
	 * when there are no sections at all; sections without keys add nothing, so the result can be
	 * an empty string.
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
	
	@Override
	public String typeByBoolean() {
		// Booleans are stored as a single character, holding the 1 or 0 returned by
		// getBooleanByTrue and getBooleanByFalse.
		return "CHAR(1)";
	}

	@Override
	public String typeByInt() {
		return "INT";
	}
	
	@Override
	public String typeByLong() {
		return "BIGINT";
	}
	
	@Override
	public String typeByFloat() {
		return "REAL";
	}
	
	@Override
	public String typeByDouble() {
		return "DOUBLE PRECISION";
	}
	
	@Override
	public String typeByBytes() {
		return "BLOB";
	}
	
	@Override
	public String typeByChar() {
		return "VARCHAR(255)";
	}
	
	@Override
	public String typeByText() {
		return "LONG VARCHAR";
	}
	
	@Override
	public String typeByDate() {
		return "DATE";
	}
	
	@Override
	public String typeByTime() {
		return "TIME";
	}
	
	@Override
	public String typeByTimestamp() {
		return "TIMESTAMP";
	}
	
	@Override
	public String primaryKeyName() {
		return "PRIMARY KEY";
	}
	
	@Override
	public String indexName() {
		// Null here means Derby gets no index keyword, following the interface rule that an empty
		// name is returned as null.
		return null;
	}
	
	@Override
	public String notNullName() {
		return "NOT NULL";
	}
	
	@Override
	public String uniqueName() {
		return null;
	}
	
	
	// セクション単位の作成.
	private void createOneSection(StringBuilder buf, String section, Config params) {
		// Each key starts again from these nulls, so attributes never carry over from one column
		// to the next; type can be final because only its per-key copy sType is changed.
		final String type = null;
		String not_null = null;
		String unique = null;
		
		// カレントのセクションが空の場合、処理対象外.
		if(section == null) {
			return;
		}
		
		// セクションで指定されているキー情報を取得.
		Object[] keys = params.getKeys(section);
		// A section with no keys writes nothing, not even the drop statement.
		if(keys != null && keys.length > 0) {
			final int len = keys.length;
			// Holds the lower-cased names of columns flagged as index or key. As a HashSet it
			// drops duplicates and keeps no fixed order, so the column order inside PRIMARY
			// KEY(...) can differ from the config order.
			final HashSet<String> primaryKey = new HashSet<String>();
			
			// ドロップSQL設定.
			buf.append(dropTable(section));
			
			// Table生成SQL設定.
			buf.append("create table ").append(section).append("(");
			// 最初のラインはidカラム(自動採番)で構成されます.
			buf.append("id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)");
			
			// next is true while the last item written (the id column or a column) still needs a
			// trailing comma. It starts true so the first column follows id, and skipped keys
			// leave it false so no double comma appears.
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
					// Every value of the key is checked in turn; when several values set the same
					// attribute, the last one wins.
					for(int j = 0; j < lenJ; j ++) {
												
						String tmp = null;
						
						// タイプの取得.
						if((tmp = TableUtil.getColumnName(this, strs[j])) != null) {
							sType = tmp;
						
						// NotNull or Uniqueの取得.
						} else if((tmp = TableUtil.getColumnType(mode, this, strs[j])) != null) {
							// getColumnType reports through mode[0] which attribute matched: 1
							// fills the not-null part, 2 fills the unique part, and any other
							// value is ignored.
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
								// Index and key values both add the column to the composite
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
			
			// Makes sure exactly one comma comes before the key clause: after a written last
			// column the buffer has none, while after a skipped last key it already ends with one.
			if(!buf.toString().endsWith(",")) {
				buf.append(",");
			}
			
			// Example: section item with key code valued as a type plus key gives ...(id ...,code
			// <type> NOT NULL,PRIMARY KEY(id,code)).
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
			buf.append(")");
			
			// １行の終了.
			buf.append("\n");
		}
	}
	
	
	/**
	 * Writes the drop and create text for one section only; a null section or one without keys
	 * gives an empty string, not null.
	 */
	@Override
	public String createTable(String si, Config config) {
		final StringBuilder buf = new StringBuilder();
		
		// 各セクションの作成処理.
		createOneSection(buf, si, config);
		
		return buf.toString();
	}
	
	@Override
	public String dropTable(String si) {
		final StringBuilder buf = new StringBuilder();
		// No semicolon is added, matching the empty getSemicolon; a newline ends each statement.
		buf.append("drop table ").append(si).append("\n");
		return buf.toString();
	}
	
	@Override
	public String addColumn(String si, String column, Config config) {
		// Uses the same value scan as createOneSection, but here index and key only force NOT
		// NULL; the primary key itself is changed through addPrimaryKey.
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
			buf.append("\n");
			
			return buf.toString();
		}
		return "";
	}
	
	@Override
	public String dropColumn(String si, String column) {
		// The id column and type keys are never dropped; the column name is written in the case
		// given, while addColumn lower-cases it.
		if(!"id".equals(column.toLowerCase()) &&
			!TableUtil.isType(column)) {
			final StringBuilder buf = new StringBuilder();
			// ドロップSQL設定.
			buf.append("alter table ").append(si).append(" drop ").append(column).append("\n");
			return buf.toString();
		}
		return "";
	}
	
	@Override
	public String addPrimaryKey(String si, Config config) {
		// セクションで指定されているキー情報を取得.
		Object[] keys = config.getKeys(si);
		// Rebuilds the key list the way createOneSection does. For example, code flagged as key
		// gives "alter table item add PRIMARY KEY(id,code)", and no flagged column gives PRIMARY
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
			buf.append("\n");
			
			return buf.toString();
		}
		return "";
	}
	
	@Override
	public String dropPrimaryKey(String si) {
		return "alter table " + si + " drop primary key\n";
	}
	
	@Override
	public String dropSequence(String si) {
		// シーケンスオブジェクトの除去処理は行わない.
		return null;
	}
	
	@Override
	public String getBooleanByTrue() {
		return "1";
	}
	
	@Override
	public String getBooleanByFalse() {
		return "0";
	}
	
	@Override
	public int getUTF8CharSize(int len) {
		// UTF-8 uses at most three bytes for any character in the Basic Multilingual Plane, so 10
		// characters give 30 bytes.
		return len * 3;
	}
	
	@Override
	public String getSemicolon() {
		return "";
	}
	
	@Override
	public boolean isInsertId() {
		// False because the id column is GENERATED ALWAYS, so Derby assigns it and an insert must
		// leave it out.
		return false;
	}
	
	@Override
	public String convertTypeToData(String type, String value) {
		// date関連は、Casting処理を行う.
		if(Table.DATE.equals(type)) {
			// Date, time and timestamp values are wrapped in Derby conversion functions, so value
			// v becomes date(v), time(v) or timestamp(v); every other type passes through
			// unchanged.
			return new StringBuilder("date(").append(value).append(")").toString();
		} else if(Table.TIME.equals(type)) {
			return new StringBuilder("time(").append(value).append(")").toString();
		} else if(Table.TIMESTAMP.equals(type)) {
			return new StringBuilder("timestamp(").append(value).append(")").toString();
		}
		return value;
	}
	
}

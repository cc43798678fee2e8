/*
 * Builds HSQLDB SQL script text from a Config where each section names a table and each key names
 * a column, the key's entries giving its type and modifiers. createTable(Config) sends every
 * section through createOneSection, which appends a drop, a create table beginning with a BIGINT
 * id column and ending with a primary key constraint, and an id sequence. The typeBy and
 * constraint methods supply this dialect's strings, and this instance is passed to TableUtil while
 * entries are read. addColumn, addPrimaryKey and the drop methods emit single statements using the
 * same entry rules, and nothing is stored between calls.
 */
package org.seltanex.dao.dbms.ctbl;

import java.util.HashSet;

import org.seltanex.conf.Config;
import org.seltanex.util.StringUtil;

/**
 * HSqlDatabase用のテーブル作成クエリ生成.
 *
 */
public class TableHSql implements Table {
    @Override
    public String getAdapter() {
        // Adapter name reported for this dialect through the Table interface.
        return "hsqldb";
    }

    /**
     * テーブルNAME作成.
     * 
     * @param params
     * @return String
     */
    public String createTable(Config params) {
        StringBuilder buf = new StringBuilder();
        Object[] sections = params.getSections();
        // Null is returned when the Config has no sections; otherwise non-null sections are
        // appended to one script in order.
        if (sections != null && sections.length > 0) {
            int len = sections.length;
            for (int i = 0; i < len; i++) {
                if (sections[i] != null) {
                    createOneSection(buf, (String) sections[i], params);
                }
            }
            return buf.toString();
        }
        return null;
    }

    /** booleanをsqlのboolean型に変換. **/
    public String typeByBoolean() {
        return "BOOLEAN";
    }

    /** intをsqlのinteger型に変換. **/
    public String typeByInt() {
        return "INTEGER";
    }

    /** longをsqlのbigint型に変換. **/
    public String typeByLong() {
        return "BIGINT";
    }

    /** floatをsqlのreal型に変換. **/
    public String typeByFloat() {
        return "REAL";
    }

    /** doubleをsqlのdouble型に変換. **/
    public String typeByDouble() {
        return "DOUBLE PRECISION";
    }

    /** byte[] をsqlのblob型に変換. **/
    public String typeByBytes() {
        return "BLOB";
    }

    /** char をsqlのvarchar型に変換. **/
    public String typeByChar() {
        return "VARCHAR(255)";
    }

    /** text をsqlのlong varchar型に変換. **/
    public String typeByText() {
        // Text maps to LONG VARCHAR, while char gets a fixed VARCHAR(255) limit.
        return "LONG VARCHAR";
    }

    /** date をsqlのdate型に変換. **/
    public String typeByDate() {
        return "DATE";
    }

    /** time をsqlのtime型に変換. **/
    public String typeByTime() {
        return "TIME";
    }

    /** timestamp をsqlのtimestamp型に変換. **/
    public String typeByTimestamp() {
        return "TIMESTAMP";
    }

    /** 主キーと一意性を保証する制約. **/
    public String primaryKeyName() {
        // The [KEY_NAME] placeholder is replaced with the lowercased table name plus _pk wherever
        // a primary key is built.
        return "CONSTRAINT [KEY_NAME] PRIMARY KEY";
    }

    /** スーパーキーと一意性を保証する制約. **/
    public String indexName() {
        return null;
    }

    /** null化を許容しない制約. **/
    public String notNullName() {
        return "NOT NULL";
    }

    /** 一意性を保証する制約. **/
    public String uniqueName() {
        // Returns null here, unlike the unique keyword other dialects may supply.
        return null;
    }

    // テーブルの生成.
    private final void createOneSection(final StringBuilder buf, final String section, final Config params) {
        if (section == null) {
            return;
        }
        final Object[] keys = params.getKeys(section);
        // Sections without keys append nothing, not even the drop statement.
        if (keys != null && keys.length > 0) {
            final int len = keys.length;
            // Lowercased names of columns marked index or key; the set keeps each name once
            // however many markers it has.
            final HashSet<String> primaryKey = new HashSet<String>();
            // テーブル削除.
            buf.append(dropTable(section));
            // テーブル.
            buf.append("create table ").append(section).append("(");
            // id情報.
            buf.append("id BIGINT NOT NULL");
            // Starting true places the comma between id and the first column; it turns true again
            // only after a column is written, so the comma for a following key is added even if
            // that key writes nothing.
            boolean next = true;
            for (int i = 0; i < len; i++) {
                if (next) {
                    buf.append(",");
                    next = false;
                }
                String key = (String) keys[i];
                String type = null;
                String not_null = null;
                String unique = null;
                // １つの情報を登録.
                String[] one = params.getAll(section, key);
                int lenJ = one.length;
                // One-element array whose mode[0] is read after getColumnType to tell which
                // modifier the returned text is.
                int[] mode = new int[1];
                // id keys, in any case, and keys accepted by TableUtil.isType are skipped, since
                // id is always the first column.
                if (!"id".equals(key.toLowerCase()) && !TableUtil.isType(key)) {
                    for (int j = 0; j < lenJ; j++) {
                        String tmp = null;
                        // 型が有れば設定.
                        if ((tmp = TableUtil.getColumnName(this, one[j])) != null) {
                            // Later type entries overwrite earlier ones; the last one listed wins.
                            type = tmp;
                        } else if ((tmp = TableUtil.getColumnType(mode, this, one[j])) != null) {
                            // Mode 1 records not-null and mode 2 unique; other mode values change
                            // nothing.
                            switch (mode[0]) {
                            case 1:
                                not_null = tmp;
                                break;
                            case 2:
                                // Unlike the H2 generator, the unique modifier is kept whatever
                                // the column type and whatever order the entries come in.
                                unique = tmp;
                                break;
                            }
                        } else {
                            // Either marker adds the column to the primary key and forces NOT
                            // NULL, as primary key columns cannot be null.
                            if (TableUtil.isIndex(one[j])) {
                                primaryKey.add(key.toLowerCase());
                                not_null = notNullName();
                            }
                            if (TableUtil.isKey(one[j])) {
                                primaryKey.add(key.toLowerCase());
                                not_null = notNullName();
                            }
                        }
                    }
                    // [name] type 設定.
                    if (type != null) {
                        // Example: key Price with a double type writes price DOUBLE PRECISION.
                        buf.append(key.toLowerCase()).append(" ").append(type);
                        if (unique != null) {
                            buf.append(" ").append(unique);
                        }
                        if (not_null != null) {
                            buf.append(" ").append(not_null);
                        }
                        next = true;
                    }
                }
            }
            // CONSTRAINT.
            if (!buf.toString().endsWith(",")) {
                buf.append(",");
            }
            // 主キー・スーパーキーを処理.
            if (primaryKey.size() > 0) {
                // Example: section Item with key column code gives CONSTRAINT item_pk PRIMARY
                // KEY(id,code).
                buf.append(StringUtil.changeString(primaryKeyName(), "[KEY_NAME]", section.toLowerCase() + "_pk"))
                        .append("(");
                buf.append("id");
                Object[] vals = primaryKey.toArray();
                int lenI = vals.length;
                for (int i = 0; i < lenI; i++) {
                    buf.append(",").append(vals[i]);
                }
                buf.append(")");
            } else {
                // No marked columns: the key is on id alone.
                buf.append(StringUtil.changeString(primaryKeyName(), "[KEY_NAME]", section.toLowerCase() + "_pk"));
                buf.append("(id)");
            }
            // Closes the column list and ends the create table statement.
            buf.append(") ; \n");
            // シーケンス.
            buf.append("create sequence ").append(section.toLowerCase()).append("_id_seq").append("; \n");
        }
    }

    /**
     * テーブルの作成.
     * 
     * @param name
     * @param config
     * @return String
     */
    public String createTable(String name, Config config) {
        StringBuilder buf = new StringBuilder();
        // An empty string results when name is null or the section has no keys.
        createOneSection(buf, name, config);
        return buf.toString();
    }

    /**
     * テーブルの削除.
     * 
     * @param name
     * @return String
     */
    public String dropTable(String name) {
        StringBuilder buf = new StringBuilder();
        // Table name is used as given, without lowercasing and without an IF EXISTS clause.
        buf.append("drop table ").append(name).append("; \n");
        return buf.toString();
    }

    /**
     * カラムの追加.
     * 
     * @param table
     * @param column
     * @param config
     * @return String
     */
    public String addColumn(String table, String column, Config config) {
        String not_null;
        String unique;
        String[] one;
        int lenJ;
        int[] mode;
        String tmp;

        // id and type keys give an empty string, as they are never columns.
        if ("id".equals(column.toLowerCase()) || TableUtil.isType(column)) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        // Prefix written before the type is resolved; it is dropped when no type is found.
        buf.append("alter table ").append(table).append(" add ");
        String type = null;
        not_null = null;
        unique = null;
        // １つの情報を登録.
        one = config.getAll(table, column);
        lenJ = one.length;
        mode = new int[1];
        for (int j = 0; j < lenJ; j++) {
            tmp = null;
            // 型が有れば設定.
            if ((tmp = TableUtil.getColumnName(this, one[j])) != null) {
                type = tmp;
            } else if ((tmp = TableUtil.getColumnType(mode, this, one[j])) != null) {
                switch (mode[0]) {
                case 1:
                    not_null = tmp;
                    break;
                case 2:
                    unique = tmp;
                    break;
                }
            } else {
                // Markers only force NOT NULL here; addPrimaryKey builds key membership on its
                // own.
                if (TableUtil.isIndex(one[j])) {
                    not_null = notNullName();
                }
                if (TableUtil.isKey(one[j])) {
                    not_null = notNullName();
                }
            }
        }
        // [name] type 設定.
        if (type == null) {
            // No type entry means the column cannot be declared, so nothing is emitted.
            return "";
        }
        // Example result: alter table Item add code VARCHAR(255) NOT NULL; plus a newline.
        buf.append(column.toLowerCase()).append(" ").append(type);
        if (unique != null) {
            buf.append(" ").append(unique);
        }
        if (not_null != null) {
            buf.append(" ").append(not_null);
        }
        buf.append("; \n");
        return buf.toString();
    }

    /**
     * カラムの削除.
     * 
     * @param table
     * @param column
     * @return String
     */
    public String dropColumn(String table, String column) {
        if ("id".equals(column.toLowerCase()) || TableUtil.isType(column)) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        // Unlike addColumn, the column name is not lowercased.
        buf.append("alter table ").append(table).append(" drop ").append(column).append("; \n");
        return buf.toString();
    }

    /**
     * テーブルの主キーを追加.
     * 
     * @param table
     * @param config
     * @return String
     */
    public String addPrimaryKey(String table, Config config) {
        // 主キーを登録.
        Object[] keys = config.getKeys(table);
        // No keys, no statement.
        if (keys == null || keys.length <= 0) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        buf.append("alter table ").append(table).append(" add ");
        final int len = keys.length;
        HashSet<String> primaryKey = new HashSet<String>();
        for (int i = 0; i < len; i++) {
            final String key = (String) keys[i];
            // Same key filter as createOneSection, so key columns agree with those a create table
            // would use.
            if ("id".equals(key.toLowerCase()) || TableUtil.isType(key)) {
                continue;
            }
            String[] one = config.getAll(table, key);
            int lenJ = one.length;
            for (int j = 0; j < lenJ; j++) {
                if (TableUtil.isIndex(one[j])) {
                    primaryKey.add(key.toLowerCase());
                }
                if (TableUtil.isKey(one[j])) {
                    primaryKey.add(key.toLowerCase());
                }
            }
        }
        // 主キー・スーパーキーを処理.
        if (primaryKey.size() > 0) {
            // Example: alter table Item add CONSTRAINT item_pk PRIMARY KEY(id,code); then a
            // newline.
            buf.append(StringUtil.changeString(primaryKeyName(), "[KEY_NAME]", table.toLowerCase() + "_pk"))
                    .append("(");
            buf.append("id");
            Object[] vals = primaryKey.toArray();
            int lenI = vals.length;
            for (int i = 0; i < lenI; i++) {
                buf.append(",").append(vals[i]);
            }
            buf.append(")");
        } else {
            buf.append(StringUtil.changeString(primaryKeyName(), "[KEY_NAME]", table.toLowerCase() + "_pk"));
            buf.append("(id)");
        }
        buf.append("; \n");
        return buf.toString();
    }

    /**
     * テーブルの主キーを削除.
     * 
     * @param table
     * @return String
     */
    public String dropPrimaryKey(String table) {
        StringBuilder buf = new StringBuilder();
        // Built from table as passed, whereas addPrimaryKey lowercases the name; they agree when
        // table is already lowercase.
        buf.append("alter table ").append(table).append(" drop constraint ").append(table).append("_pk")
                .append("; \n");
        return buf.toString();
    }

    /**
     * シーケンスの削除.
     * 
     * @param table
     * @return String
     */
    public String dropSequence(String table) {
        StringBuilder buf = new StringBuilder();
        // Matches the sequence from createOneSection when table is passed in lowercase.
        buf.append("drop sequence ").append(table).append("_id_seq").append("; \n");
        return buf.toString();
    }

    /**
     * booleanのtrue値を取得.
     * 
     * @return String
     */
    public String getBooleanByTrue() {
        return "true";
    }

    /**
     * booleanのfalse値を取得.
     * 
     * @return String
     */
    public String getBooleanByFalse() {
        return "false";
    }
    
    /** UTF8文字の場合の文字サイズ.
     *  @param size
     *  @return int
     **/
    public int getUTF8CharSize(int size) {
        // Three bytes per character: 20 characters give 60.
        return size * 3;
    }

    /**
     * セミコロンを取得.
     * @return String
     */
    public String getSemicolon() {
        return ";";
    }
    
    /**
     * INSERT時にIDを設定するかチェック.
     * @return boolean
     */
    public boolean isInsertId() {
        return true;
    }
    
    /** データベースの種類から、typeの型に対するJavaValue型を管理するデータに変換.
     *  @param type
     *  @param value
     *  @return String
     **/
    public String convertTypeToData(String type, String value) {
        // value comes back unchanged for every type.
        return value;
    }
}

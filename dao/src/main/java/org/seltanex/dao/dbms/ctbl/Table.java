package org.seltanex.dao.dbms.ctbl;

import org.seltanex.conf.Config;

/**
 * Table用のインタフェース.
 */
public interface Table {
	
	/** boolean項目. **/
	static final String BOOLEAN = "boolean";

	/** int項目. **/
	static final String INTEGER = "int";

	/** long項目. **/
	static final String LONG = "long";

	/** float項目. **/
	static final String FLOAT = "float";

	/** double項目. **/
	static final String DOUBLE = "double";
	
	/** バイナリ項目(Blob). **/
	static final String BINARY = "binary";

	/** 可変長文字項目(VarChar). **/
	static final String CHAR = "char";
	
	/** 文字大項目(Clob). **/
	static final String TEXT = "text";
	
	/** 日付項目(Date). **/
	static final String DATE = "date";
	
	/** 時間項目(Time). **/
	static final String TIME = "time";
	
	/** タイムスタンプ項目(TimeStamp). **/
	static final String TIMESTAMP = "timestamp";
	
	/** インデックというキーワード. **/
	static final String COLUMN_INDEX = "index";
	
	/** プライマリーキーというキーワード. **/
	static final String COLUMN_KEY = "key";

	/** ヌルNG設定というキーワード. **/
	static final String COLUMN_NOT_NULL = "not_null";

	/** ヌルNG設定というキーワード. **/
	static final String COLUMN_NOT_NULL2 = "not null";

	/** ユニークキーワード. **/
	static final String COLUMN_UNIQUE = "unique";
	
	/** デフォルト値設定. **/
	static final String COLUMN_DEFAULT = "default";
	
	/** テーブルタイプ. **/
	static final String TABLE_TYPE = "type";

	/** 各種型. **/
	static final String[] VALUE_TYPES = 
		{ BOOLEAN, INTEGER, LONG, FLOAT, DOUBLE, BINARY, CHAR, TEXT, DATE, TIME, TIMESTAMP };
	
	/** 各種型に対応するjavaのクラス文字. **/
	static final String[] VALUE_JAVA_TYPES = {
		"Boolean","Integer","Long","Float","Double","byte[]","String","String",
		"java.sql.Date","java.sql.Time","java.sql.Timestamp"
	};
	
	/**
	 * アダプタ文字を取得.
	 * 
	 * @return String アダプタ文字が返されます.
	 */
	public String getAdapter();
	
	/**
	 * 対象のテーブル情報を作成.
	 * 
	 * @param config DI情報がセットされます.
	 * @return String このアダプタ専用のSQL文が返されます.
	 */
	public String createTable(Config config);
	
	/**
	 * 対象のDI情報からテーブル１つを処理.
	 * 
	 * @param si セクション名が設定されます.
	 * @param config DI情報が設定されます.
	 * @return String テーブルとなるSQL文が返されます.
	 */
	public String createTable(String si, Config config);
	
	
	/**
	 * テーブルの削除.
	 * 
	 * @param si テーブル名.
	 * @return String テーブル削除SQL文が返されます.
	 */
	public String dropTable(String si);
	
	/**
	 * 対象のテーブルのカラム情報を作成.
	 * 
	 * @param si セクション名が設定されます.
	 * @param column カラム名.
	 * @param config DI情報が設定されます.
	 * @return String テーブルとなるSQL文が返されます.
	 */
	public String addColumn(String si, String column, Config config);

	/**
	 * 対象のテーブルのカラム削除.
	 * 
	 * @param si セクション名が設定されます.
	 * @param column カラム名.
	 * @return String テーブルのカラム削除SQL文が返されます.
	 */
	public String dropColumn(String si, String column);
	
	/**
	 * 対象のテーブルのプライマリキー情報を作成.
	 * 
	 * @param si セクション名が設定されます.
	 * @param config DI情報が設定されます.
	 * @return String テーブルとなるSQL文が返されます.
	 */
	public String addPrimaryKey(String si, Config config);
	
	/**
	 * 対象のテーブルのプライマリキー削除.
	 * 
	 * @param si プライマリキーを除去したいテーブル名が設定されます.
	 * @return String テーブルのプライマリキー情報除去SQLが返されます.
	 */
	public String dropPrimaryKey(String si);
	
	/**
	 * 対象のテーブル用シーケンスオブジェクト削除.
	 * 
	 * @param si テーブル用シーケンスオブジェクトを削除したいテーブル名が設定されます.
	 * @return String テーブル用シーケンスオブジェクト削除情報SQLが返されます.
	 */
	public String dropSequence(String si);
	
	/**
	 * boolean用の型を取得.
	 * 
	 * @return String boolean用の型が設定されます.
	 */
	public String typeByBoolean();
	
	/**
	 * int用の型を取得.
	 * 
	 * @return String int用の型が設定されます.
	 */
	public String typeByInt();
	
	/**
	 * long用の型を取得.
	 * 
	 * @return String long用の型が設定されます.
	 */
	public String typeByLong();
	
	/**
	 * float用の型を取得.
	 * 
	 * @return String float用の型が設定されます.
	 */
	public String typeByFloat();
	
	/**
	 * double用の型を取得.
	 * 
	 * @return String double用の型が設定されます.
	 */
	public String typeByDouble();
	
	/**
	 * bytes用の型を取得.
	 * 
	 * @return String bytes用の型が設定されます.
	 */
	public String typeByBytes();
	
	/**
	 * 可変長文字用の型を取得.
	 * 
	 * @return String 可変長文字用の型が設定されます.
	 */
	public String typeByChar();
	
	/**
	 * 文字(大)用の型を取得.
	 * 
	 * @return String 文字(大)用の型が設定されます.
	 */
	public String typeByText();
	
	/**
	 * 日付用の型を取得.
	 * 
	 * @return String 日付用の型が設定されます.
	 */
	public String typeByDate();
	
	/**
	 * 時間用の型を取得.
	 * 
	 * @return String 時間用の型が設定されます.
	 */
	public String typeByTime();
	
	/**
	 * タイムスタンプ用の型を取得.
	 * 
	 * @return String タイムスタンプ用の型が設定されます.
	 */
	public String typeByTimestamp();
	
	/**
	 * プライマリーキーの名称.
	 * 
	 * @return String プライマリーキーの名称が空の場合はnullが返されます.
	 */
	public String primaryKeyName();
	
	/**
	 * インデックスの名称.
	 * 
	 * @return String インデックスの名称が空の場合はnullが返されます.
	 */
	public String indexName();
	
	/**
	 * Nullチェックの名称.
	 * 
	 * @return String Nullチェックの名称が空の場合はnullが返されます.
	 */
	public String notNullName();
	
	/**
	 * 重複チェックの名称.
	 * 
	 * @return String 重複チェックの名称が空の場合はnullが返されます.
	 */
	public String uniqueName();
	
	/**
	 * Booleanの結果で[true]を返す値を取得.
	 * 
	 * @return String trueの値が設定されます.
	 */
	public String getBooleanByTrue();
	
	/**
	 * Booleanの結果で[false]を返す値を取得.
	 * 
	 * @return String falseの値が設定されます.
	 */
	public String getBooleanByFalse();
	
	/**
	 * UTF-8での指定文字数に対するbyte数を取得.
	 * 
	 * @param len 文字数を設定します.
	 * @return int バイト長が返されます.
	 */
	public int getUTF8CharSize(int len);
	
	/**
	 * セミコロン文字を取得.
	 * 
	 * @return String セミコロン文字が設定されます.
	 */
	public String getSemicolon();
	
	/**
	 * idをinsertに指定可能な場合はtrue.
	 * 
	 * @return boolean [true]の場合は、idはinsertに指定可能です.
	 */
	public boolean isInsertId();
	
	/**
	 * 型と値から、Insert処理で利用するデータ文字を取得.
	 * 
	 * @param type Configのタイプ定義が設定されます.
	 * @param value 対象の値が設定されます.
	 * @return String 変換された文字が取得されます.
	 */
	public String convertTypeToData(String type, String value);
}

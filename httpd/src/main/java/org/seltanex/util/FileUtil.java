package org.seltanex.util;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * ファイルユーティリティ.
 */
public class FileUtil {
	/**
	 * コンストラクタ.
	 */
	private FileUtil() {
	}

	/**
	 * ファイルが存在するかチェック.
	 * 
	 * @param path 対象のパスを設定します.
	 * @return boolean [true]の場合、ファイルが存在します(ディレクトリは除く).
	 */
	public static final boolean isFileExists(String path) {
		File f = new File(path);
		return f.exists() == true && f.isDirectory() == false;
	}

	/**
	 * 読み込み権限をチェック.
	 * 
	 * @param path 対象のパスを設定します.
	 * @return boolean [true]の場合、読み込み可能です.
	 */
	public static final boolean isRead(String path) {
		return new File(path).canRead();
	}

	/**
	 * 最終更新日時を取得.
	 * 
	 * @param path 対象のパスを設定します.
	 * @return long 最終更新日時(ミリ秒)が返されます.
	 */
	public static final long getLastTime(String path) {
		return new File(path).lastModified();
	}

	/**
	 * ファイルサイズを取得.
	 * 
	 * @param path 対象のパスを設定します.
	 * @return long ファイルサイズが返されます.
	 */
	public static final long getLength(String path) {
		return new File(path).length();
	}

	/**
	 * ファイル内容を文字列で取得.
	 * 
	 * @param path 対象のパスを設定します.
	 * @param charset 文字コードを設定します.
	 * @return String ファイル内容が返されます.
	 * @throws Exception
	 */
	public static final String getFileByString(String path, String charset) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(charset));
	}

	/**
	 * フルパスを取得.
	 * 
	 * @param path 対象のパスを設定します.
	 * @return String 正規化されたフルパスが返されます.
	 * @throws Exception
	 */
	public static final String getFullPath(String path) throws Exception {
		return new File(path).getCanonicalPath();
	}
}

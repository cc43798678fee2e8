package org.seltanex.comet.httpd.engine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * HTTPの日付形式(RFC 1123, GMT).
 */
public class HttpdTimestamp {
	/**
	 * コンストラクタ.
	 */
	private HttpdTimestamp() {
	}

	/**
	 * 日付文字列を取得.
	 * 
	 * @param time 時間(ミリ秒)を設定します.
	 * @return String HTTPの日付文字列が返されます.
	 */
	public static final String getTimestamp(long time) {
		return format().format(new Date(time));
	}

	/**
	 * 日付文字列から時間を取得.
	 * 
	 * @param timestamp HTTPの日付文字列を設定します.
	 * @return long 時間(ミリ秒)が返されます. 解析できない場合は-1が返されます.
	 */
	public static final long getTime(String timestamp) {
		try {
			return format().parse(timestamp.trim()).getTime();
		} catch (Exception e) {
			return -1L;
		}
	}

	// 日付フォーマット.
	private static final SimpleDateFormat format() {
		SimpleDateFormat ret = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		ret.setTimeZone(TimeZone.getTimeZone("GMT"));
		return ret;
	}
}

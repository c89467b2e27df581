package com.talbeza.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * アプリ内で保存・送受信する日時の書式を提供します。
 * SimpleDateFormat はスレッドセーフでないため、呼び出しごとに新しいインスタンスを返します。
 */
public final class DateUtils {

	/** アプリ内で保存する日時、サーバのヘッダ (x-mgv-PurchasedDate) の書式 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** サーバが JSON で返す日時 (cover_timestamp, created_at など) の書式 */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	private DateUtils() {
	}

	public static SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US);
	}

	/** deliver_start_date の解析や表示用の、getDateFormat と同じ書式の新しいインスタンス */
	public static SimpleDateFormat createDateFormat() {
		return getDateFormat();
	}

	public static SimpleDateFormat getServerDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/**
	 * サーバ書式のタイムスタンプをエポックミリ秒にします.
	 * @return 解析できない場合は 0
	 */
	public static long parseTimestamp(String timestamp) {
		if (timestamp == null) {
			return 0;
		}
		try {
			return getServerDateFormat().parse(timestamp).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}

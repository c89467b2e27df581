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

	/**
	 * アプリ内で保存する日時と、サーバとやり取りする日時 (JSON の purchase_date, deliver_start_date, timestamp,
	 * cover_timestamp, created_at、ヘッダ x-mgv-PurchasedDate、LAST_SYNC など) の書式。時刻は UTC。
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private DateUtils() {
	}

	public static SimpleDateFormat getDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/** deliver_start_date の解析や表示用の、getDateFormat と同じ書式の新しいインスタンス */
	public static SimpleDateFormat createDateFormat() {
		return getDateFormat();
	}

	/** サーバが返す日時 (created_at など) の解析用の、getDateFormat と同じ書式の新しいインスタンス */
	public static SimpleDateFormat getServerDateFormat() {
		return getDateFormat();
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

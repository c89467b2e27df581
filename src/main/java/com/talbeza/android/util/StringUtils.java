package com.talbeza.android.util;

import java.text.Normalizer;

/**
 * 検索・索引用の文字列正規化を提供します。
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * 全角英数・半角カナなどを NFKC で揃え、カタカナをひらがなにします.
	 * @param str 文字列 (null 不可)
	 * @return 正規化した文字列
	 */
	public static String normalize(String str) {
		return normalizeKana(str);
	}

	/**
	 * NFKC で揃えたうえで、カタカナ (ァ～ヶ) をひらがなに置き換えます.
	 */
	public static String normalizeKana(String str) {
		return shiftKana(Normalizer.normalize(str, Normalizer.Form.NFKC), 'ァ', 'ヶ', 'ぁ' - 'ァ');
	}

	/**
	 * NFKC で揃えたうえで、ひらがな (ぁ～ゖ) をカタカナに置き換えた別表記を返します.
	 */
	public static String toVariant(String str) {
		return shiftKana(Normalizer.normalize(str, Normalizer.Form.NFKC), 'ぁ', 'ゖ', 'ァ' - 'ぁ');
	}

	private static String shiftKana(String str, char from, char to, int offset) {
		StringBuilder builder = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			builder.append(c >= from && c <= to ? (char) (c + offset) : c);
		}
		return builder.toString();
	}
}

package com.talbeza.android.sh_bleach.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** 文字列処理に関するユーティリティ・メソッドを提供するクラス。 */
public class StringUtils {

    /**
     * 文字列から、その文字列が五十音順／アルファベット順のどのインデックスに属するかを判定する。
     * インデックスに属さない文字の場合は"#"を返す。
     * インデックスには、濁点／半濁点や小書き文字の有無を区別しない。
     * 英字はすべて大文字とみなされる。
     * 
     * @param str 文字列。
     * @return インデックス文字。行頭50音はひらがな1文字、英字は大文字。
     */
    public static String indexKey(String str)
    {
        // A null str throws here. Only the first character is compared below.
        String firstStr = com.talbeza.android.util.StringUtils.normalizeKana(
                str.toUpperCase());
        firstStr = firstStr.substring(0, Math.min(1, firstStr.length()));
        
        // 行頭50音の定義。各行の先頭と末尾の文字で範囲を判定する。
        final String[][] iroha = {
                {"ぁ", "お"}, // あ
                {"か", "ご"}, // か
                {"さ", "ぞ"}, // さ
                {"た", "ど"}, // た
                {"な", "の"}, // な
                {"は", "ぽ"}, // は
                {"ま", "も"}, // ま
                {"ゃ", "よ"}, // や
                {"ら", "ろ"}, // ら
                {"ゎ", "ん"}, // わ
        };
        // 入れ替え用テーブル。index表示の際に「あやわ」行の小書き文字を正字に変更する。
        final String[][] charsubst = {
            { "ぁ", "あ" }, 
            { "ゃ", "や" },
            { "ゎ", "わ" }, 
        };

        for (String[] gyou : iroha) { //行頭文字の種類数だけ繰り返し
            // compareTo orders by UTF-16 code units, so each row's range relies on the kana code
            // point order.
            if (firstStr.compareTo(gyou[0]) >= 0 && firstStr.compareTo(gyou[1]) <= 0) {
                // あ，や，わ行のときは，入れ替えて返す。
                for (String[] chr : charsubst) {
                    // Only the あ, や and わ rows begin with a small kana, so only those rows are
                    // substituted.
                    if (gyou[0].equals(chr[0])) {
                        return chr[1];
                    }
                }
                // 該当文字がなければ，見つかった行頭文字をそのまま返す。
                return gyou[0];
            }
        }
        
        if (firstStr.compareTo("A") >= 0 && firstStr.compareTo("Z") <= 0)
            return firstStr;
        
        // An empty string also ends here, since it sorts below every bound.
        return "#";
    }
    
    /**
     * UTF-8でURLエンコードする。
     * 
     * @param str URLエンコードしたい文字列。
     * @return URLエンコードした文字列。strがnullの場合はnull。
     * @throws UnsupportedEncodingException エンコードに失敗した場合
     */
    public static String urlEncode(String str) throws UnsupportedEncodingException {
        if (str == null) {
            return null;
        }
        // This is form encoding, so a space becomes "+" rather than "%20".
        return URLEncoder.encode(str, "UTF-8");
    }
}

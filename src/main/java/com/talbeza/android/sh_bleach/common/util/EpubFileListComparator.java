/*
 * Orders downloaded file items by path, placing certain kinds of files ahead of the rest. compare
 * walks a list of partial comparators in insertion order, feeds both paths to each through
 * setValues, and lets the first one where at least one path matches decide. A matching path sorts
 * before a non-matching one, two matching paths follow that comparator's compareValues, and paths
 * no comparator claims fall back to String.compareTo. Each comparator keeps the last pair's values
 * in its fields between those calls.
 */
package com.talbeza.android.sh_bleach.common.util;

import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGContentsManager$MGDLFileItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ファイルのパスを部分比較器の順に比較するComparator。
 */
public class EpubFileListComparator implements Comparator<MGContentsManager$MGDLFileItem> {
    /**
     * Matches a path with no digit anywhere, directories included, e.g. "OEBPS/text.xhtml.enc"; \z
     * anchors at the true end of input.
     */
    static final Pattern NON_DIGITS_PATTERN = Pattern.compile("^\\D+\\z");
    /**
     * Group 1 is the digit run right after a slash, followed by non-digit text with at least two
     * underscores, e.g. "a/12_text_page.xhtml" yields 12.
     */
    private static final Pattern FIRST_NUMBER_PATTERN = Pattern.compile("^.*/(\\d+)_(\\D+_)+\\D+\\z");
    /**
     * Group 1 is the digit run before the extension and an optional C: "d/01_book_001_15.jpg" and
     * "d/01_book_001_15C.jpg" both yield 15, since the greedy [_\d]+ leaves only the final run.
     */
    private static final Pattern VOLUME_NUMBER_PATTERN = Pattern.compile("^.*/\\d+_\\D+_[_\\d]+_(\\d+)C?\\.\\D+\\z");
    /**
     * Group 1 is the number after an i, I, p or P prefix and a dash or underscore, e.g.
     * "img/p-007.jpg" yields "007", parsed as 7.
     */
    private static final Pattern PAGE_NUMBER_PATTERN = Pattern.compile("^.*/[iIpP][-_](\\d+)\\.\\D+\\z");

    // リストの先頭から順に評価し、最初にマッチしたもので順序を決める
    ArrayList<PartialComparator> partialComparators = new ArrayList<>();
    /**
     * With isCommic true only the keyword checks are added, so numbered pages fall through to
     * plain string order in compare.
     */
    public EpubFileListComparator(boolean isCommic) {
        partialComparators.add(new PartialComparator() {
            @Override protected final boolean isMatch(String str) {
                return MGContentsManager.isLoadingImage(str);
            }
        });
        partialComparators.add(new PartialComparator() {
            @Override protected final boolean isMatch(String str) {
                return MGContentsManager.isDummyImage(str);
            }
        });
        partialComparators.add(new PartialComparator() {
            @Override protected final boolean isMatch(String str) {
                return MGContentsManager.isLayerImage(str);
            }
        });
        partialComparators.add(new PartialComparator() {
            @Override protected final boolean isMatch(String str) {
                return str.contains("cover");
            }
        });
        partialComparators.add(new PartialComparator() {
            @Override protected final boolean isMatch(String str) {
                return str.contains("copyright");
            }
        });
        partialComparators.add(new PartialComparator() {
            @Override protected final boolean isMatch(String str) {
                return str.contains("META-INF/container.xml.enc");
            }
        });
        partialComparators.add(new PartialComparator() {
            @Override protected final boolean isMatch(String str) {
                return str.endsWith(".opf.enc");
            }
        });
        partialComparators.add(new PartialComparator() {
            @Override protected final boolean isMatch(String str) {
                return str.endsWith(".ncx.enc");
            }
        });
        // Sits before the info json check, so an info json path without digits is already placed
        // by this group.
        partialComparators.add(new PartialComparator() {
            @Override protected final boolean isMatch(String str) {
                return NON_DIGITS_PATTERN.matcher(str).matches();
            }
        });

        partialComparators.add(new PartialComparator() {
            @Override protected final boolean isMatch(String str) {
                return MGContentsManager.isInfoJson(str);
            }
        });
        IntegerPatternPartialComparator firstNumberComparator = new IntegerPatternPartialComparator(FIRST_NUMBER_PATTERN);
        // Assuming no earlier check matches, "x/01_book_001_15.jpg" against "x/p_007.jpg" gives 15
        // from the volume pattern and 7 from the page fallback, so 15 - 7 = 8 and the page file
        // sorts first.
        DoubleIntegerPatternPartialComparator volumeComparator = new DoubleIntegerPatternPartialComparator(VOLUME_NUMBER_PATTERN, PAGE_NUMBER_PATTERN) {
        };
        IntegerPatternPartialComparator pageNumberComparator = new IntegerPatternPartialComparator(PAGE_NUMBER_PATTERN);
        if(!isCommic) {
            partialComparators.add(firstNumberComparator);
            partialComparators.add(volumeComparator);
            partialComparators.add(pageNumberComparator);
        }
    }

    @Override
    public int compare(MGContentsManager$MGDLFileItem obj1, MGContentsManager$MGDLFileItem obj2) {
        String path1 = obj1.path;
        String path2 = obj2.path;
        for (PartialComparator partialComparator : partialComparators) {
            // setValues overwrites the previous pair's state, which hasMatch and compareResult
            // then read, so these calls must stay in this order.
            partialComparator.setValues(path1, path2);
            if (partialComparator.hasMatch()) {
                return partialComparator.compareResult();
            }
        }
        // Reached when nothing matched: with isCommic true "x/p_10.jpg" precedes "x/p_9.jpg"
        // because '1' < '9', whereas the page comparator would give 10 - 9 = 1 and put "x/p_9.jpg"
        // first.
        return path1.compareTo(path2);
    }

    /**
     * <p>キーと比較対象の文字列を元に、比較結果を作り取り出すための仕組み。</p>
     * <p>比較は部分的なもので「パスがこのキーワードにマッチするなら順序を決める」という事を行う。</p>
     */
    abstract static class PartialComparator {
        protected String firstValue;
        protected String secondValue;
        protected boolean firstValid = false;
        protected boolean secondValid = false;

        /** 比較元をMatchする場合の比較。デフォルトはただのString比較 */
        protected int compareValues() {
            // Used by the keyword checks when both paths match, so two cover files keep
            // lexicographic order.
            return firstValue.compareTo(secondValue);
        }

        /**
         * 値をセット
         * @param first 比較元となる文字列
         * @param second 比較対象の文字列
         */
        public void setValues(String first, String second) {
            firstValue = first;
            secondValue = second;
            firstValid = isMatch(first);
            secondValid = isMatch(second);
        }

        /**
         * 引数の文字列がサブクラスで設定されているキーワードにマッチするかどうかを返す。
         * @param str マッチさせたい文字列
         * @return マッチするならtrue
         */
        protected abstract boolean isMatch(String str);

        /**
         * 設定された値でマッチする要素があるかを返す（少なくともどちらかがマッチすればtrue）
         * @return どちらかがマッチすればtrue
         */
        public final boolean hasMatch() {
            return firstValid || secondValid;
        }

        /**
         * 既にセット済みの情報を元に二つの値を比較する。
         * @return 比較結果
         * @throws IllegalStateException どちらもマッチしていない場合に投げられる。
         */
        public final int compareResult() {
            // compare calls this only after hasMatch returned true, so the exception is not
            // reached from there.
            if (firstValid && secondValid) {
                return compareValues();
            } else if (firstValid) {
                return -1;
            } else if (secondValid) {
                return 1;
            }
            throw new IllegalStateException();
        }
    }

    /** パターンを元に取り出す数値で比較をつけるためのクラス */
    static class IntegerPatternPartialComparator extends PartialComparator {
        protected int firstNumber;
        protected int secondNumber;
        protected final Pattern pattern;

        /**
         * コンストラクタ
         * @param pattern 1番目のグループのTextを数値にparseするので注意。
         */
        IntegerPatternPartialComparator(Pattern pattern) {
            this.pattern = pattern;
        }

        /**
         * matcherの1番目のグループを数値として解析する。
         */
        protected static int parseNumber(Matcher matcher) {
            // A digit run beyond int range, such as "99999999999", throws NumberFormatException,
            // which the callers catch and treat as no match.
            return Integer.valueOf(matcher.group(1));
        }

        @Override
        protected final int compareValues() {
            // Both numbers come from \d+, so they are non-negative and the difference cannot
            // overflow; "007" and "7" compare equal with no string tie-break.
            return firstNumber - secondNumber;
        }

        @Override
        public void setValues(String first, String second) {
            // The instance is reused for every compare call, so flags and numbers are reset first;
            // otherwise a failed match would keep the previous pair's values.
            firstValid = secondValid = false;
            firstNumber = secondNumber = 0;
            firstValue = first;
            secondValue = second;
            Matcher m1 = pattern.matcher(first);
            Matcher m2 = pattern.matcher(second);
            if (m1.matches()) {
                try {
                    firstNumber = parseNumber(m1);
                    firstValid = true;
                } catch (NumberFormatException e) {
                    firstValid = false;
                }
            }
            if (m2.matches()) {
                try {
                    secondNumber = parseNumber(m2);
                    secondValid = true;
                } catch (NumberFormatException e) {
                    secondValid = false;
                }
            }
        }

        /** サブクラスではこのメソッドは使わない */
        @Override
        protected final boolean isMatch(String str) {
            throw new UnsupportedOperationException();
        }
    }

    /** 1つ目のパターンで片方だけマッチした時、もう片方を2つ目のパターンでも解析するクラス */
    static class DoubleIntegerPatternPartialComparator extends IntegerPatternPartialComparator {
        // 1つ目のパターンのマッチ優先はそのままに、マッチしなかったものは2つ目のパターンでマッチを試みる。
        protected final Pattern secondPattern;

        DoubleIntegerPatternPartialComparator(Pattern pattern, Pattern secondPattern) {
            super(pattern);
            this.secondPattern = secondPattern;
        }

        @Override
        public final void setValues(String first, String second) {
            super.setValues(first, second);
            // Only a one-sided match is retried; when neither side matches the first pattern, even
            // two page-style paths are left to the later page comparator.
            if (firstValid ^ secondValid) {
                if (firstValid) {
                    // The fallback number goes into the same slot, so compareValues subtracts a
                    // page number from a volume number; if the fallback fails too, the matched
                    // side sorts first.
                    Matcher matcher2 = secondPattern.matcher(second);
                    if (matcher2.matches()) {
                        try {
                            secondNumber = parseNumber(matcher2);
                            secondValid = true;
                        } catch (NumberFormatException e) {
                            secondValid = false;
                        }
                    }
                } else {
                    Matcher matcher1 = secondPattern.matcher(first);
                    if (matcher1.matches()) {
                        try {
                            firstNumber = parseNumber(matcher1);
                            firstValid = true;
                        } catch (NumberFormatException e) {
                            firstValid = false;
                        }
                    }
                }
            }
        }
    }
}

package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * レンダリング結果とページネーション結果をキャッシュします。
 */
final class Cache {
    /**
     * レンダリングパラメータごとのレンダリング結果です。並行アクセスに対して保護されています。
     */
    final ConcurrentMap<RenderingParameter, Renderer$RenderingSummary>
            renderingSummaries = new ConcurrentHashMap<>(64, 0.75f, 1);

    /**
     * ページネーションパラメータごとのページの配置です。並行アクセスに対して保護されています。
     */
    final ConcurrentMap<PaginationParameter, LogicalPageSide[]>
            paginationSides = new ConcurrentHashMap<>(8, 0.75f, 1);

    /** 設定します。 */
    public final synchronized void setPageSide(final PaginationParameter pp,
                                  final int index, final LogicalPageSide side) {
        // Writes into the current array, then checks that it is still the mapped one. If another
        // thread swapped in a larger copy meanwhile, the write may be missing from the copy, so
        // the loop writes again.
        while (true) {
            LogicalPageSide[] list = ensureSides(pp, index + 1);
            list[index] = side;

            // 並行に配列が差し替えられていないかを再度確認しに行く
            if (ensureSides(pp, index + 1) == list) {
                break;
            }
        }
    }

    /** 追加します。 */
    public final void putSummary(
            final RenderingParameter rp, final Renderer$RenderingSummary summary) {
        // The first summary for a parameter wins. Later ones are ignored.
        renderingSummaries.putIfAbsent(rp, summary);
    }

    /**
     * pp を key として、長さが size 以上の配列が存在することを保証して返します。
     * @param pp Key
     * @param size 大きさ
     */
    synchronized LogicalPageSide[] ensureSides(final PaginationParameter pp, final int size) {
        // Growth under the instance lock. A new array of exactly size entries is published only if the old one
        // is still mapped; on a lost race the loop retries. Arrays never shrink. Unset entries
        // stay null.
        while (true) {
            LogicalPageSide[] list = paginationSides.get(pp);
            if (list == null) {
                list = new LogicalPageSide[size];
                if (paginationSides.putIfAbsent(pp, list) != null) {
                    continue;
                }
            } else if (list.length < size) {
                LogicalPageSide[] newList = new LogicalPageSide[size];
                System.arraycopy(list, 0, newList, 0, list.length);
                if (!paginationSides.replace(pp, list, newList)) {
                    continue;
                }

                list = newList;
            }

            return list;
        }
    }

    /** The side cached for the page at index, or null when none is. */
    final LogicalPageSide getPageSide(final PaginationParameter pp, final int index) {
        LogicalPageSide[] list = paginationSides.get(pp);
        return list != null && index < list.length ? list[index] : null;
    }
}

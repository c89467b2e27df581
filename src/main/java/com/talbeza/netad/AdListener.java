package com.talbeza.netad;

/**
 * NetAdRestClientから広告取得の結果を受け取るリスナ
 */
public interface AdListener {
    /**
     * 広告を受信した時に呼び出される
     * @param ad 受信した広告
     */
    void onAdReceived(Ad ad);

    /**
     * 広告取得の1サイクルが終了した時に呼び出される
     * @param ad 取得した広告。nullの場合は取得に失敗したことを表す
     */
    void onFetchFinished(Ad ad);

    /**
     * 広告の更新時期になった時に呼び出される
     * @return 更新要求を処理した場合true
     */
    boolean onRefreshRequest();

    /**
     * @return 広告の更新間隔(秒)
     */
    int getRefreshInterval();
}

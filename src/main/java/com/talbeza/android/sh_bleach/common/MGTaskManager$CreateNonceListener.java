package com.talbeza.android.sh_bleach.common;

/**
 * nonce取得待受インターフェース
 */
public interface MGTaskManager$CreateNonceListener {

}

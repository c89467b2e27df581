/*
 * Declares one call that runs an authentication request and returns its response.
 */
package com.talbeza.android.sh_bleach.common;

/**
 * ユーザ認証処理を呼び出すインターフェース
 */
public interface MGTaskManager$AccountAuthConnectionInterface {
	MGConnectionManager$MGResponse connect();
}

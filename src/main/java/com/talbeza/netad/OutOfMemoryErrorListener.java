package com.talbeza.netad;

import java.io.Serializable;

/**
 * 広告処理中のOutOfMemoryErrorを受け取るリスナ。Configに保存されるためSerializable。
 */
public interface OutOfMemoryErrorListener extends Serializable {
}

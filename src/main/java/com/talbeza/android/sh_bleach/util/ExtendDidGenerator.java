package com.talbeza.android.sh_bleach.util;

/**
 * DID_EXTEND 指定時に生成されるクラス.
 */
class ExtendDidGenerator {
}

package com.talbeza.android.sh_bleach;

/**
 * Wrapper class holding all resources used in application.
 */
public final class R {
}

/*
 * Declares no constants, so it offers no ids to read.
 */
package com.talbeza.android.sh_bleach;

public final class R$attr {
}

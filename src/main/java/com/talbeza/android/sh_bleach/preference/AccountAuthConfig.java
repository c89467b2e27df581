/*
 * Empty final class with no members of its own.
 */
package com.talbeza.android.sh_bleach.preference;

public final class AccountAuthConfig {
}

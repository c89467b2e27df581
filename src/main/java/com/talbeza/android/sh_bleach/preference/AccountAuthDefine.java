/*
 * Empty class with no members of its own declared here.
 */
package com.talbeza.android.sh_bleach.preference;

public class AccountAuthDefine {
}

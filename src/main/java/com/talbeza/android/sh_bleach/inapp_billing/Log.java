/*
 * Empty package-private class Log; it declares no fields or methods.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

class Log {
}

/*
 * Which network event a NetworkConnectionInfo reports.
 */
package com.talbeza.android.sh_bleach.common;

public enum ObserverNotificationInfo$NetworkConnectionInfo$NotifyType {
    NETWORK_CONNECTED,
    NETWORK_DISCONNECTED,
    AUTH_RESULT,
    UPDATE_CONTENTS_RESULT,
}

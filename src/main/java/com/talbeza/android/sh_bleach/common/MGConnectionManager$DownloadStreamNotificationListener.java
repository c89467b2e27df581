/*
 * Package-private marker interface that declares no methods at all.
 */
package com.talbeza.android.sh_bleach.common;

interface MGConnectionManager$DownloadStreamNotificationListener
{

}

/*
 * Stand-in for what the host lacks: Robolectric's ActivityThread has no system context, which the framework's
 * SDK-sandbox check reads when LocalActivityManager (MainActivity's tabs) launches an embedded activity.
 * The host runs no SDK sandbox, so no intent is a sandbox activity's.
 */
package nativestubs;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}

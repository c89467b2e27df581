/*
 * Stand-in, with ShadowHostedService, for what the host lacks: an IntentService's stopSelf goes through the
 * Service shadow, so the IntentService's shadow must be one too (Robolectric's own ShadowIntentService is not).
 */
package nativestubs;

import android.app.IntentService;

import org.robolectric.annotation.Implements;

@Implements(IntentService.class)
public class ShadowHostedIntentService extends ShadowHostedService {
}

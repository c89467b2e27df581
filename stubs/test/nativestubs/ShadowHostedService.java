/*
 * Stand-in, with ShadowDeviceContext, for what the host lacks: Robolectric's Service only notes a stopSelf, and
 * throws on startForeground(0, null). Here stopSelf also tells the host's running services, which stops the
 * service (destroys it once no connection is bound) if the start id is its latest start's; and
 * startForeground with id 0 takes the service out of the foreground, as a device's activity manager does
 * (a notification is needed only with an id other than 0).
 */
package nativestubs;

import android.app.Notification;
import android.app.Service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;

@Implements(Service.class)
public class ShadowHostedService extends ShadowService {
    @RealObject
    private Service service;

    @Implementation
    @Override
    protected void startForeground(int id, Notification notification) throws Exception {
        if (id == 0) {
            stopForeground(false);
        } else {
            super.startForeground(id, notification);
        }
    }

    @Implementation
    @Override
    protected void stopSelf() {
        super.stopSelf();
        ShadowDeviceContext.stoppedSelf(service, -1);
    }

    @Implementation
    @Override
    protected void stopSelf(int startId) {
        super.stopSelf(startId);
        ShadowDeviceContext.stoppedSelf(service, startId);
    }

    @Implementation
    @Override
    protected boolean stopSelfResult(int startId) {
        boolean stopped = super.stopSelfResult(startId);
        ShadowDeviceContext.stoppedSelf(service, startId);
        return stopped;
    }
}

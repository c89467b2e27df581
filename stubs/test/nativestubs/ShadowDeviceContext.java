/*
 * Stand-in for what the host lacks in the app's context: its services and its storage volumes.
 *
 * Robolectric's context writes down the intents of startService and bindService but runs no service. Here the
 * app's own services (of its package, declared in its manifest) run as a device's activity manager runs them, on
 * the main looper: the first start or binding creates the service (onCreate); each start hands it its intent and
 * a new start id (onStartCommand); each binding hands the connection the binder that onBind returned for that
 * intent (onServiceConnected, or onNullBinding). Once the last connection is unbound the service hears
 * onUnbind; once it is neither started (stopService, or stopSelf of its latest start: ShadowHostedService) nor
 * bound it is destroyed (onDestroy). Other apps' services (the Play billing service the start registers) keep
 * Robolectric's behaviour.
 *
 * Robolectric's context has one external files directory, <shared storage>/Android/data/<package>, where a
 * device has one on each mounted volume. Here getExternalFilesDirs lists <volume>/Android/data/<package>/files
 * (and the type's folder below it) on the shared storage first, then on each volume mounted by
 * {@link #mountVolume} (an SD card), as a device does; getExternalFilesDir is the first of them.
 *
 * Robolectric makes a telephony manager for each context, with no device id. Here each context's telephony
 * reports the one device id that {@link #setDeviceId} gave the device (Robolectric's ShadowTelephonyManager
 * holds it), as a device's does.
 */
package nativestubs;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowDeviceContext extends ShadowContextImpl {
    /** The app's services running now, by component; guarded by itself. */
    private static final Map<ComponentName, Running> running = new HashMap<>();
    /** The app's connections bound now, and the service each is bound to; guarded by {@link #running}. */
    private static final Map<ServiceConnection, ComponentName> bound = new HashMap<>();

    /** The volumes mounted besides the shared storage (SD cards); guarded by itself. */
    private static final List<File> volumes = new ArrayList<>();

    @RealObject
    private Context context;

    /** A service running: created, started or bound. */
    private static final class Running {
        final ServiceController<? extends Service> controller;
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
        final Set<ServiceConnection> connections = new HashSet<>();
        boolean started;
        boolean rebind;
        int lastStartId;

        Running(ServiceController<? extends Service> controller) {
            this.controller = controller;
        }
    }

    @Resetter
    public static void reset() {
        synchronized (running) {
            running.clear();
            bound.clear();
        }
        synchronized (volumes) {
            volumes.clear();
        }
    }

    /** The device's id, which its telephony reports; set by the start. */
    private static volatile String deviceId;

    /** Gives the device its id, as a device has one from the factory. */
    public static void setDeviceId(String id) {
        deviceId = id;
    }

    @Implementation
    @Override
    protected Object getSystemService(String name) {
        Object service = super.getSystemService(name);
        if (Context.TELEPHONY_SERVICE.equals(name) && service != null) {
            Shadows.shadowOf((TelephonyManager) service).setDeviceId(deviceId);
        }
        return service;
    }

    /** Mounts a removable volume (an SD card) whose root is the given folder. */
    public static void mountVolume(File root) {
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(root, true);
        synchronized (volumes) {
            volumes.add(root);
        }
    }

    @Implementation
    @Override
    protected File getExternalFilesDir(String type) {
        return getExternalFilesDirs(type)[0];
    }

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        List<File> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory());
        synchronized (volumes) {
            roots.addAll(volumes);
        }
        File[] dirs = new File[roots.size()];
        for (int i = 0; i < dirs.length; i++) {
            File files = new File(roots.get(i), "Android/data/" + context.getPackageName() + "/files");
            dirs[i] = type == null ? files : new File(files, type);
            dirs[i].mkdirs();
        }
        return dirs;
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName component = own(intent);
        super.startService(intent);
        if (component == null) {
            return intent.getComponent();
        }
        Intent started = new Intent(intent);
        post(() -> {
            Running service = create(component);
            service.started = true;
            service.controller.get().onStartCommand(started, 0, ++service.lastStartId);
        });
        return component;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        ComponentName component = own(intent);
        super.stopService(intent);
        if (component == null) {
            return false;
        }
        synchronized (running) {
            if (!running.containsKey(component)) {
                return false;
            }
        }
        post(() -> stopped(component, -1));
        return true;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName component = own(intent);
        if (component == null) {
            return super.bindService(intent, connection, flags);
        }
        synchronized (running) {
            if ((flags & Context.BIND_AUTO_CREATE) == 0 && !running.containsKey(component)) {
                return false;
            }
            bound.put(connection, component);
        }
        Intent binding = new Intent(intent);
        post(() -> {
            synchronized (running) {
                if (bound.get(connection) != component) {
                    return; // unbound before the binding was made
                }
            }
            Running service = create(component);
            service.connections.add(connection);
            Intent.FilterComparison key = new Intent.FilterComparison(binding);
            if (!service.binders.containsKey(key)) {
                service.binders.put(key, service.controller.get().onBind(binding));
            } else if (service.rebind) {
                service.rebind = false;
                service.controller.get().onRebind(binding);
            }
            IBinder binder = service.binders.get(key);
            if (binder != null) {
                connection.onServiceConnected(component, binder);
            } else {
                connection.onNullBinding(component);
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        ComponentName component;
        synchronized (running) {
            component = bound.remove(connection);
        }
        if (component == null) {
            super.unbindService(connection);
            return;
        }
        post(() -> {
            Running service;
            synchronized (running) {
                service = running.get(component);
            }
            if (service == null || !service.connections.remove(connection) || !service.connections.isEmpty()) {
                return;
            }
            for (Intent.FilterComparison key : service.binders.keySet()) {
                service.rebind |= service.controller.get().onUnbind(key.getIntent());
            }
            destroyIfDone(component, service);
        });
    }

    /**
     * A service's stopSelf (startId -1) or stopSelf(startId): it is no longer started if the id is its
     * latest start's, as on a device.
     */
    static void stoppedSelf(Service service, int startId) {
        post(() -> stopped(new ComponentName(service, service.getClass()), startId));
    }

    private static void stopped(ComponentName component, int startId) {
        Running service;
        synchronized (running) {
            service = running.get(component);
        }
        if (service != null && (startId < 0 || startId == service.lastStartId)) {
            service.started = false;
            destroyIfDone(component, service);
        }
    }

    private static void destroyIfDone(ComponentName component, Running service) {
        if (service.started || !service.connections.isEmpty()) {
            return;
        }
        synchronized (running) {
            running.remove(component);
        }
        service.controller.destroy();
    }

    /** The running service of the component, created first if it isn't running. */
    private static Running create(ComponentName component) {
        synchronized (running) {
            Running service = running.get(component);
            if (service != null) {
                return service;
            }
        }
        Class<? extends Service> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Running service = new Running(Robolectric.buildService(type, new Intent().setComponent(component)));
        synchronized (running) {
            running.put(component, service);
        }
        service.controller.create();
        return service;
    }

    /** The component of the app's own service that the intent names, or null (another app's, or none). */
    private ComponentName own(Intent intent) {
        ComponentName component = intent.getComponent();
        PackageManager packages = context.getPackageManager();
        if (component == null) {
            ResolveInfo resolved = packages.resolveService(intent, 0);
            if (resolved == null || resolved.serviceInfo == null) {
                return null;
            }
            component = new ComponentName(resolved.serviceInfo.packageName, resolved.serviceInfo.name);
        }
        if (!component.getPackageName().equals(context.getPackageName())) {
            return null;
        }
        try {
            packages.getServiceInfo(component, 0);
            return component;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

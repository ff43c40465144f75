package elnoria.android.chronometer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts, binds and stops one AbstractService for a client whose Handler gets the service's
 * messages. The binding does not keep the service alive, so a service that stops itself ends.
 */
public class ServiceManager {

    public interface ServiceConnectedListener {
        void onServiceConnected();
    }

    private final Context context;
    private final Class<? extends AbstractService> serviceClass;
    private final Messenger client;
    private final List<ServiceConnectedListener> listeners = new ArrayList<ServiceConnectedListener>();
    private Messenger service;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            try {
                // An empty message registers the client with the service.
                send(Message.obtain());
            } catch (RemoteException e) {
                service = null;
                return;
            }
            for (ServiceConnectedListener listener : listeners) {
                listener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * Binds at once when the service already runs, so its ticks reach this client.
     */
    public ServiceManager(Context context, Class<? extends AbstractService> serviceClass, Handler handler) {
        this.context = context;
        this.serviceClass = serviceClass;
        this.client = new Messenger(handler);
        if (isRunning()) {
            bind();
        }
    }

    public void addOnServiceConnectedListener(ServiceConnectedListener listener) {
        listeners.add(listener);
    }

    public void start() {
        context.startService(new Intent(context, serviceClass));
        bind();
    }

    public void stop() {
        unbind();
        context.stopService(new Intent(context, serviceClass));
    }

    /**
     * Leaves a started service running.
     */
    public void unbind() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
            service = null;
        }
    }

    private void bind() {
        unbind();
        bound = context.bindService(new Intent(context, serviceClass), connection, 0);
    }

    public boolean isRunning() {
        return AbstractService.isRunning(serviceClass);
    }

    /**
     * Does nothing until the service is connected.
     */
    public void send(Message message) throws RemoteException {
        if (service != null) {
            message.replyTo = client;
            service.send(message);
        }
    }
}

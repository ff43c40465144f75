package elnoria.android.chronometer;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Set;

/**
 * A service that talks to one client through Messengers. It runs from onCreate to onDestroy, and
 * the client that last sent a message with replyTo set gets what send() hands on.
 */
public abstract class AbstractService extends Service {

    private static final Set<Class<?>> running = new HashSet<Class<?>>();

    private Messenger client;

    private final Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.replyTo != null) {
                client = message.replyTo;
            }
            onReceiveMessage(message);
        }
    });

    public static boolean isRunning(Class<?> serviceClass) {
        return running.contains(serviceClass);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running.add(getClass());
        onStartService();
    }

    @Override
    public void onDestroy() {
        onStopService();
        running.remove(getClass());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * Drops the message when no client has registered yet, or when the client is gone.
     */
    protected void send(Message message) {
        try {
            if (client != null) {
                client.send(message);
            }
        } catch (RemoteException e) {
            client = null;
        }
    }

    public abstract void onStartService();

    public abstract void onStopService();

    public abstract void onReceiveMessage(Message message);
}

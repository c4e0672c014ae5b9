/*
 * Stand-in for the device's OPPOExService, registered with the service manager by the host: it
 * keeps the input callbacks registered with it and hands each input event the device sees to them.
 */
package host;

import android.os.IOppoExInputCallBack;
import android.os.IOppoExService;
import android.os.RemoteException;
import android.view.InputEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OppoExService extends IOppoExService.Stub {
    private final List<IOppoExInputCallBack> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void registerInputEvent(IOppoExInputCallBack callback) {
        callbacks.add(callback);
    }

    @Override
    public void unregisterInputEvent(IOppoExInputCallBack callback) {
        callbacks.remove(callback);
    }

    /** The device's input pipeline: one event reaches every registered callback. */
    public void dispatchInputEvent(InputEvent event) throws RemoteException {
        for (IOppoExInputCallBack callback : callbacks) {
            callback.onInputEvent(event);
        }
    }
}

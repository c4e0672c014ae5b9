/*
 * Stand-in for the device's vendor input callback (part of OPPOExService), which stock Android
 * lacks. Only the members the app uses.
 */
package android.os;

import android.view.InputEvent;

public interface IOppoExInputCallBack extends IInterface {

    void onInputEvent(InputEvent event) throws RemoteException;

    /**
     * This stub attaches no descriptor, unlike an AIDL-generated stub.
     */
    abstract class Stub extends Binder implements IOppoExInputCallBack {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

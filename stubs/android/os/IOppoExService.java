/*
 * Stand-in for the device's vendor system service interface OPPOExService, which stock Android
 * lacks. Only the members the app calls; host.OppoExService is the service behind it.
 */
package android.os;

public interface IOppoExService extends IInterface {
    String DESCRIPTOR = "android.os.IOppoExService";

    void registerInputEvent(IOppoExInputCallBack callback) throws RemoteException;

    void unregisterInputEvent(IOppoExInputCallBack callback) throws RemoteException;

    abstract class Stub extends Binder implements IOppoExService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOppoExService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A non-local binder gives null here, whereas AIDL stubs return a proxy.
            return local instanceof IOppoExService ? (IOppoExService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

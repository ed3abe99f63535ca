/*
 * Stand-in for the device framework's task watcher interface, which the SDK lacks: the system
 * calls it when the task order changes.
 */
package android.app;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITaskWatcher extends IInterface {
    void onActivityPausedTimeoutIfTaskWillBeChanged(ComponentName realActivity)
            throws RemoteException;

    void onTaskReOrder() throws RemoteException;

    abstract class Stub extends Binder implements ITaskWatcher {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Callback interface that IAlixPay callers pass to registerCallback and unregisterCallback, where
 * it is sent across as a strong binder.
 */
package app.pay.aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPayCallback extends IInterface {
	public void startActivity(String packageName, String className, int iCallingPid, Bundle bundle)throws RemoteException;
	public boolean isHideLoadingScreen() throws RemoteException;
	public void payEnd(boolean success, String info) throws RemoteException;
}

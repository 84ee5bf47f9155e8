/*
 * Binder interface for a payment service that carries string requests and results; AlixPayProxy
 * implements it for remote calls, and subclasses of AlixPayStub serve it.
 */
package app.pay.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {
	public String getVersion() throws RemoteException;
	public String pay(String info) throws RemoteException;
	public void registerCallback(IPayCallback callback)throws RemoteException;
	public void unregisterCallback(IPayCallback callback)throws RemoteException;
	public String execute(String info) throws RemoteException;
}

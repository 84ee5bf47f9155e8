/*
 * Server-side base for IAlixPay. A subclass supplies the five methods, and onTransact decodes each
 * incoming call, invokes the matching method and writes the reply in the order AlixPayProxy reads
 * it. asInterface gives callers either a locally registered object or a proxy.
 */
package app.pay.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AlixPayStub extends Binder implements IAlixPay {
	public AlixPayStub() {
	}
	/**
	 * Returns null for a null binder and the object that queryLocalInterface finds under the
	 * descriptor if there is one; otherwise it wraps the binder in AlixPayProxy.
	 */
	public static IAlixPay asInterface(IBinder obj) {
		if (obj == null)
			return null;
		
		IInterface i = obj.queryLocalInterface("com.alipay.android.app.IAlixPay");
		if (i != null && i instanceof IAlixPay)
			return (IAlixPay) i;
		
		return new AlixPayProxy(obj);
	}
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)throws RemoteException {
		final int FIRST_CALL_TRANSACTION = 1;
		
		switch (code) {
		case FIRST_CALL_TRANSACTION:
			// Throws SecurityException if the caller did not write the same descriptor first.
			data.enforceInterface("com.alipay.android.app.IAlixPay");
			String orderInfo = data.readString();
			String ret = pay(orderInfo);
			reply.writeNoException();
			reply.writeString(ret);
			return true;
		
		case 2:
			data.enforceInterface("com.alipay.android.app.IAlixPay");
			String v = getVersion();
			reply.writeNoException();
			reply.writeString(v);
			return true;
		
		case 3:
			data.enforceInterface("com.alipay.android.app.IAlixPay");
			IPayCallback b = PayCallbackStub.asInterface(data.readStrongBinder());
			registerCallback(b);
			reply.writeNoException();
			return true;
			
		case 4:
			data.enforceInterface("com.alipay.android.app.IAlixPay");
			IPayCallback c = PayCallbackStub.asInterface(data.readStrongBinder());
			unregisterCallback(c);
			reply.writeNoException();
			return true;
			
		case 5:
			data.enforceInterface("com.alipay.android.app.IAlixPay");
			String info = data.readString();
			String ret1 = execute(info);
			reply.writeNoException();
			reply.writeString(ret1);
			return true;

		// Replies with the descriptor alone and does not check the incoming data.
		case 1598968902:
			reply.writeString("com.alipay.android.app.IAlixPay");
			return true;
		}
		// Any other code goes to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}

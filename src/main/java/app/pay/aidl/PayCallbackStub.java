package app.pay.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder side of IPayCallback. Transaction codes follow the interface's order: 1 startActivity, 2
 * isHideLoadingScreen, 3 payEnd.
 */
public abstract class PayCallbackStub extends Binder implements IPayCallback {
	static final String DESCRIPTOR = "com.alipay.android.app.IPayCallback";

	public PayCallbackStub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Returns the local object when the binder lives in this process, otherwise a proxy. Null in
	 * gives null out.
	 */
	public static IPayCallback asInterface(IBinder obj) {
		if (obj == null)
			return null;

		IInterface i = obj.queryLocalInterface(DESCRIPTOR);
		if (i != null && i instanceof IPayCallback)
			return (IPayCallback) i;

		return new PayCallbackProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case 1:
			data.enforceInterface(DESCRIPTOR);
			String packageName = data.readString();
			String className = data.readString();
			int pid = data.readInt();
			// A leading 0 stands for a null bundle.
			Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
			startActivity(packageName, className, pid, bundle);
			reply.writeNoException();
			return true;

		case 2:
			data.enforceInterface(DESCRIPTOR);
			boolean hide = isHideLoadingScreen();
			reply.writeNoException();
			reply.writeInt(hide ? 1 : 0);
			return true;

		case 3:
			data.enforceInterface(DESCRIPTOR);
			boolean success = data.readInt() != 0;
			String info = data.readString();
			payEnd(success, info);
			reply.writeNoException();
			return true;

		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}

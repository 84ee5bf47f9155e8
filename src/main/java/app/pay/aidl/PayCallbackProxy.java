package app.pay.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Marshals IPayCallback calls to a remote PayCallbackStub.
 */
final class PayCallbackProxy implements IPayCallback {
	private IBinder remote;

	PayCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return remote;
	}

	@Override
	public final void startActivity(String packageName, String className, int iCallingPid, Bundle bundle) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(PayCallbackStub.DESCRIPTOR);
			_data.writeString(packageName);
			_data.writeString(className);
			_data.writeInt(iCallingPid);
			if (bundle != null) {
				_data.writeInt(1);
				bundle.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			remote.transact(1, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final boolean isHideLoadingScreen() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(PayCallbackStub.DESCRIPTOR);
			remote.transact(2, _data, _reply, 0);
			_reply.readException();
			return _reply.readInt() != 0;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final void payEnd(boolean success, String info) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(PayCallbackStub.DESCRIPTOR);
			_data.writeInt(success ? 1 : 0);
			_data.writeString(info);
			remote.transact(3, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}
}

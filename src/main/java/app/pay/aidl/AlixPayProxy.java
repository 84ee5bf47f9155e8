/*
 * Client-side binder proxy. Each method writes the interface descriptor and its arguments into a
 * Parcel, sends them to the remote binder under a fixed transaction code, rethrows any exception
 * the remote side recorded, and then reads the result. The codes must match the switch in
 * AlixPayStub.onTransact: pay 1, getVersion 2, registerCallback 3, unregisterCallback 4, execute
 * 5. Every method obtains two parcels and recycles them in finally.
 */
package app.pay.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class AlixPayProxy implements IAlixPay {
	/**
	 * Binder of the remote object; every call goes through it, and asBinder returns it as is.
	 */
	private IBinder remote;

	AlixPayProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final String getVersion() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			// The descriptor must be written first, because the stub's enforceInterface checks it
			// before reading any arguments.
			_data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
			// Flags 0 makes the call synchronous, so the reply is filled when transact returns.
			remote.transact(2, _data, _reply, 0);
			// Rethrows an exception written by the remote side; it must come before the return
			// value is read.
			_reply.readException();
			return _reply.readString();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final void registerCallback(IPayCallback callback)throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
			// A null callback is sent as a null binder instead of throwing.
			_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			remote.transact(3, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final void unregisterCallback(IPayCallback callback)throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
			_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			remote.transact(4, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final IBinder asBinder() {
		return remote;
	}

	@Override
	public final String execute(String info) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
			_data.writeString(info);
			remote.transact(5, _data, _reply, 0);
			_reply.readException();
			return _reply.readString();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final String pay(String orderInfo) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
			_data.writeString(orderInfo);
			remote.transact(1, _data, _reply, 0);
			_reply.readException();
			return _reply.readString();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}
}

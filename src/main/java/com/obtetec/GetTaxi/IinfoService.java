/*
 * Defines a Binder contract of seven String getters that take no arguments, together with the Stub
 * and Proxy pair that carries those calls between processes. A client passes the service's IBinder
 * to Stub.asInterface. It gets the local object back when client and service share a process, and
 * a Proxy otherwise. Each Proxy getter sends a parcel that holds only the interface token, under
 * that getter's transaction code. On the service side, Stub.onTransact checks the token, calls the
 * matching abstract getter, and writes a no-exception header followed by the string. The
 * transaction codes are the only link between the two sides, so both must number the methods in
 * the same order.
 */
package com.obtetec.GetTaxi;

/**
 * Binder interface of InfoService, written out as the aidl tool would generate it from
 * IinfoService.aidl (seven String getters; transaction codes in this order):
 * phone number, location, device type, update flag, card info and activity info for a partner
 * app that binds the service.
 */
public interface IinfoService extends android.os.IInterface {

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements IinfoService {
		/**
		 * The interface token that every Proxy writes and every enforceInterface checks; both
		 * processes must use the identical string or every call fails the check.
		 */
		private static final java.lang.String DESCRIPTOR = "com.obtetec.GetTaxi.IinfoService";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface
			// can find it when the caller is in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IinfoService interface, generating a proxy if needed.
		 */
		public static IinfoService asInterface(android.os.IBinder obj) {
			// A null binder, for example before the service connection exists, yields null rather
			// than a proxy.
			if (obj == null)
				return null;
			// The result is non-null only when the binder is a local Stub; calls on it then go
			// straight to the implementation with no parceling.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IinfoService)
				return (IinfoService) iin;
			// A remote binder is wrapped, so every getter becomes a transact call.
			return new IinfoService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
				int flags) throws android.os.RemoteException {
			switch (code) {
			// Answers a descriptor query with DESCRIPTOR and does not check a token, since the
			// caller does not yet know the interface.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getPhoneNum: {
				// enforceInterface reads the token that Proxy.call wrote and throws
				// SecurityException when it differs from DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _result = this.getPhoneNum();
				// The no-exception header must come before the value, because Proxy.call runs
				// readException before readString.
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getLat: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _result = this.getLat();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getLng: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _result = this.getLng();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getDrive: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _result = this.getDrive();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getUpdateInfo: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _result = this.getUpdateInfo();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getCreditcardinfo: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _result = this.getCreditcardinfo();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getActivityInfo: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _result = this.getActivityInfo();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			}
			// Codes not listed here go to Binder.onTransact, which handles the system codes and
			// returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IinfoService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * Serves all seven getters, since none takes arguments and each returns one String. It
			 * writes the token, makes a two-way transact (flags 0), rethrows any exception the
			 * service reported, then reads the string. The finally block recycles both parcels
			 * even when transact throws RemoteException.
			 */
			private java.lang.String call(int code) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// With flags 0 the calling thread waits until the service has written its
					// reply.
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public java.lang.String getPhoneNum() throws android.os.RemoteException {
				return call(Stub.TRANSACTION_getPhoneNum);
			}

			@Override
			public java.lang.String getLat() throws android.os.RemoteException {
				return call(Stub.TRANSACTION_getLat);
			}

			@Override
			public java.lang.String getLng() throws android.os.RemoteException {
				return call(Stub.TRANSACTION_getLng);
			}

			@Override
			public java.lang.String getDrive() throws android.os.RemoteException {
				return call(Stub.TRANSACTION_getDrive);
			}

			@Override
			public java.lang.String getUpdateInfo() throws android.os.RemoteException {
				return call(Stub.TRANSACTION_getUpdateInfo);
			}

			@Override
			public java.lang.String getCreditcardinfo() throws android.os.RemoteException {
				return call(Stub.TRANSACTION_getCreditcardinfo);
			}

			@Override
			public java.lang.String getActivityInfo() throws android.os.RemoteException {
				return call(Stub.TRANSACTION_getActivityInfo);
			}
		}

		/**
		 * Codes count up from FIRST_CALL_TRANSACTION in declaration order; getLat, for example, is
		 * FIRST_CALL_TRANSACTION + 1. Inserting a method in the middle renumbers every later one,
		 * so a client built against the old order would reach the wrong getter.
		 */
		static final int TRANSACTION_getPhoneNum = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getLat = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getLng = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getDrive = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getUpdateInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getCreditcardinfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_getActivityInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
	}

	public java.lang.String getPhoneNum() throws android.os.RemoteException;

	public java.lang.String getLat() throws android.os.RemoteException;

	public java.lang.String getLng() throws android.os.RemoteException;

	public java.lang.String getDrive() throws android.os.RemoteException;

	public java.lang.String getUpdateInfo() throws android.os.RemoteException;

	public java.lang.String getCreditcardinfo() throws android.os.RemoteException;

	public java.lang.String getActivityInfo() throws android.os.RemoteException;
}

/*
 * Defines a Binder IPC contract of twelve calls and both of its ends. Stub is subclassed by the
 * service process: it unpacks each incoming transaction and calls the matching abstract method.
 * Proxy is what asInterface hands callers for a remote binder: it packs the arguments into a
 * Parcel and sends them. Every call is identified by an integer transaction code and guarded by
 * the interface descriptor string, which Proxy writes first and Stub checks before reading
 * anything. Both sides write and read arguments in the same order. Each reply carries an exception
 * header followed by the return value.
 */
package com.lanretix.android.d2d;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ID2DService extends IInterface {
	public int registerApp(final String appInfo, final String packageName)
			throws RemoteException;

	public int checkPermission(final String appInfo, final String permission)
			throws RemoteException;

	public void releaseApp(final String appId) throws RemoteException;

	/**
	 * Unlike most calls here, this one declares no RemoteException; the Proxy version catches it,
	 * prints the stack trace and returns an empty string instead.
	 */
	public String getSessionToken(final String appId, final String key);

	/**
	 * Also declared without RemoteException, so the Proxy version reports a failed transaction by
	 * returning an empty string.
	 */
	public String getDeviceInfo(final String appId, final String deviceId);

	public int getMode() throws RemoteException;

	public int getStatus() throws RemoteException;

	public int getConnectionCount() throws RemoteException;

	public int getAdvertiseState() throws RemoteException;

	public int getScanStatus() throws RemoteException;

	public int getLinkStatus() throws RemoteException;

	public String getAppInfo(final String appId) throws RemoteException;

	public abstract static class Stub extends Binder implements ID2DService {

		public Stub() {
			// Registering this object under the descriptor lets queryLocalInterface in the same
			// process return it directly, so asInterface skips the Proxy.
			this.attachInterface(this, "com.lanretix.android.d2d.ID2DService");
		}

		/**
		 * Returns null for a null binder, the local Stub when the binder lives in this process,
		 * and otherwise a new Proxy that marshals each call across processes.
		 */
		public static ID2DService asInterface(final IBinder obj) {
			if (obj == null) {
				return null;
			}
			final IInterface iface = obj
					.queryLocalInterface("com.lanretix.android.d2d.ID2DService");
			// The instanceof test keeps an object registered under this descriptor from being cast
			// unless it really implements ID2DService.
			if (iface != null && (iface instanceof ID2DService)) {
				return (ID2DService) iface;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(final int code, final Parcel data,
				final Parcel reply, final int flags) throws RemoteException {
			// Transaction codes do not follow declaration order: 1 getSessionToken, 2 registerApp,
			// 3 getAdvertiseState, 4 getScanStatus, 5 getConnectionCount, 6 getDeviceInfo, 7
			// checkPermission, 8 getStatus, 9 getMode, 10 getLinkStatus, 11 releaseApp, 12
			// getAppInfo. Proxy must send the same numbers, and any other code falls through to
			// Binder's own handling.
			switch (code) {
			default: {
				return super.onTransact(code, data, reply, flags);
			}
			// IBinder.INTERFACE_TRANSACTION: answers a descriptor query with the descriptor alone,
			// with no interface check and no exception header.
			case 1598968902: {
				reply.writeString("com.lanretix.android.d2d.ID2DService");
				break;
			}
			case 1: {
				// Throws SecurityException unless the parcel starts with this descriptor token as
				// written by Proxy, before any argument is read.
				data.enforceInterface("com.lanretix.android.d2d.ID2DService");
				// Java evaluates arguments left to right, so the first string read becomes appId
				// and the second the key, matching the order Proxy writes them.
				final String application = this.getSessionToken(
						data.readString(), data.readString());
				// The no-exception header must come before the result because Proxy calls
				// readException before reading the value.
				reply.writeNoException();
				reply.writeString(application);
				break;
			}
			case 2: {
				data.enforceInterface("com.lanretix.android.d2d.ID2DService");
				final int registerApp = this.registerApp(data.readString(),
						data.readString());
				reply.writeNoException();
				reply.writeInt(registerApp);
				break;
			}
			case 3: {
				data.enforceInterface("com.lanretix.android.d2d.ID2DService");
				final int advertiseState = this.getAdvertiseState();
				reply.writeNoException();
				reply.writeInt(advertiseState);
				break;
			}
			case 4: {
				data.enforceInterface("com.lanretix.android.d2d.ID2DService");
				final int scanStatus = this.getScanStatus();
				reply.writeNoException();
				reply.writeInt(scanStatus);
				break;
			}
			case 5: {
				data.enforceInterface("com.lanretix.android.d2d.ID2DService");
				final int connectionCount = this.getConnectionCount();
				reply.writeNoException();
				reply.writeInt(connectionCount);
				break;
			}
			case 6: {
				data.enforceInterface("com.lanretix.android.d2d.ID2DService");
				final String deviceInfo = this.getDeviceInfo(
						data.readString(), data.readString());
				reply.writeNoException();
				reply.writeString(deviceInfo);
				break;
			}
			case 7: {
				data.enforceInterface("com.lanretix.android.d2d.ID2DService");
				final int checkPermission = this.checkPermission(
						data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(checkPermission);
				break;
			}
			case 8: {
				data.enforceInterface("com.lanretix.android.d2d.ID2DService");
				final int status = this.getStatus();
				reply.writeNoException();
				reply.writeInt(status);
				break;
			}
			case 9: {
				data.enforceInterface("com.lanretix.android.d2d.ID2DService");
				final int mode = this.getMode();
				reply.writeNoException();
				reply.writeInt(mode);
				break;
			}
			case 10: {
				data.enforceInterface("com.lanretix.android.d2d.ID2DService");
				final int linkStatus = this.getLinkStatus();
				reply.writeNoException();
				reply.writeInt(linkStatus);
				break;
			}
			case 11: {
				data.enforceInterface("com.lanretix.android.d2d.ID2DService");
				// Void call: the reply holds only the no-exception header.
				this.releaseApp(data.readString());
				reply.writeNoException();
				break;
			}
			case 12: {
				data.enforceInterface("com.lanretix.android.d2d.ID2DService");
				final String appInfo = this.getAppInfo(data.readString());
				reply.writeNoException();
				reply.writeString(appInfo);
				break;
			}
			}
			// Returning true tells Binder the transaction was handled; the descriptor query breaks
			// out of the switch and returns the same way.
			return true;
		}

		/**
		 * Client side of the contract: each method is one synchronous transaction on the wrapped
		 * binder, and no other state is kept.
		 */
		private static class Proxy implements ID2DService {

			private IBinder binder;

			Proxy(final IBinder remote) {
				this.binder = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.binder;
			}

			@Override
			public int registerApp(final String appId, final String uniqueId)
					throws RemoteException {
				// Both parcels come from Android's pool and are recycled in finally, so they go
				// back even when transact or readException throws.
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				int result = 0;
				try {
					// The descriptor token must come first, because Stub's enforceInterface checks
					// it before reading the two strings.
					data.writeInterfaceToken("com.lanretix.android.d2d.ID2DService");
					data.writeString(appId);
					data.writeString(uniqueId);
					// Flags 0 makes the call synchronous: transact blocks until the service has
					// filled in reply.
					this.binder.transact(2, data, reply, 0);
					// Rethrows an exception the service wrote into the reply; otherwise it
					// consumes the no-exception header so readInt sees the result.
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public int checkPermission(final String appId,
					final String permission) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				int result = 0;
				try {
					data.writeInterfaceToken("com.lanretix.android.d2d.ID2DService");
					data.writeString(appId);
					data.writeString(permission);
					// Code 7 routes to checkPermission in Stub.onTransact.
					this.binder.transact(7, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void releaseApp(final String appId) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.lanretix.android.d2d.ID2DService");
					data.writeString(appId);
					// Code 11: the reply is still read, so a remote exception surfaces even though
					// nothing is returned.
					this.binder.transact(11, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getSessionToken(final String appId, final String extra) {
				// Stays empty if the transaction fails, because the RemoteException is caught
				// below rather than thrown.
				String result = "";
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.lanretix.android.d2d.ID2DService");
					data.writeString(appId);
					data.writeString(extra);
					// Code 1 routes to getSessionToken.
					this.binder.transact(1, data, reply, 0);
					reply.readException();
					result = reply.readString();
				} catch (RemoteException re) {
					re.printStackTrace();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public String getDeviceInfo(final String appId, final String extra) {
				String result = "";
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.lanretix.android.d2d.ID2DService");
					data.writeString(appId);
					data.writeString(extra);
					// Code 6 routes to getDeviceInfo.
					this.binder.transact(6, data, reply, 0);
					reply.readException();
					result = reply.readString();
				} catch (RemoteException re) {
					re.printStackTrace();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public int getMode() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				int result = 0;
				try {
					data.writeInterfaceToken("com.lanretix.android.d2d.ID2DService");
					// Code 9; no arguments follow the token.
					this.binder.transact(9, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public int getStatus() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				int result = 0;
				try {
					data.writeInterfaceToken("com.lanretix.android.d2d.ID2DService");
					// Code 8 routes to getStatus.
					this.binder.transact(8, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public int getConnectionCount() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				int result = 0;
				try {
					data.writeInterfaceToken("com.lanretix.android.d2d.ID2DService");
					// Code 5 routes to getConnectionCount.
					this.binder.transact(5, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public int getAdvertiseState() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				int result = 0;
				try {
					data.writeInterfaceToken("com.lanretix.android.d2d.ID2DService");
					// Code 3 routes to getAdvertiseState.
					this.binder.transact(3, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public int getScanStatus() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				int result = 0;
				try {
					data.writeInterfaceToken("com.lanretix.android.d2d.ID2DService");
					// Code 4 routes to getScanStatus.
					this.binder.transact(4, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public int getLinkStatus() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				int result = 0;
				try {
					data.writeInterfaceToken("com.lanretix.android.d2d.ID2DService");
					// Code 10 routes to getLinkStatus.
					this.binder.transact(10, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public String getAppInfo(final String appId) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				// Exceptions from transact or readException propagate. On success the default is
				// replaced by the reply string, which is null if the service wrote null.
				String result = "";
				try {
					data.writeInterfaceToken("com.lanretix.android.d2d.ID2DService");
					data.writeString(appId);
					// Code 12 routes to getAppInfo.
					this.binder.transact(12, data, reply, 0);
					reply.readException();
					result = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
		}
	}
}

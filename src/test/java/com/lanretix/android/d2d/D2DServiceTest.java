/*
 * Binds D2DService the way a client app does and drives search and expose through the ID2DService
 * interface. The test plays the radio itself, sending the system's Bluetooth broadcasts and
 * calling GATT callbacks on Robolectric's shadows. It reads progress from the status broadcasts
 * the service sends, polled with await, and from controller fields read by reflection. Each test
 * starts after releaseApp and ends with exit, after which the controllers' static context fields
 * are cleared, so no state carries over between tests that share one JVM.
 */
package com.lanretix.android.d2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.AdvertiseData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.RemoteException;

import com.lanretix.android.d2d.ble.BLEClientController;
import com.lanretix.android.d2d.ble.BLEServerController;
import com.lanretix.android.d2d.bt.BTClientController;
import com.lanretix.android.d2d.bt.BTController;
import com.lanretix.android.d2d.util.D2DSettings;
import com.lanretix.datacharge.AppHost;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.util.ReflectionHelpers;

/** D2D through D2DService bound as the app binds it, the radios being Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = D2DServiceTest.NotifyingGattServer.class)
public class D2DServiceTest {
    /** The radio's side of a notification, which Robolectric leaves to the real stack: the chunk goes out. */
    @Implements(BluetoothGattServer.class)
    public static class NotifyingGattServer extends ShadowBluetoothGattServer {
        /**
         * Chunks the server notified, in order. A list safe for concurrent writes is used because
         * the library's thread adds to it while the test thread polls it.
         */
        static final List<byte[]> SENT = new CopyOnWriteArrayList<>();

        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic c, boolean confirm) {
            // The value is cloned because the characteristic object is reused for the next chunk,
            // which would overwrite an array kept by reference. Returning true reports each
            // notification as sent.
            SENT.add(c.getValue().clone());
            return true;
        }
    }

    /**
     * The two broadcast actions whose "status" and "errno" extras statuses() reads, for search and
     * for expose.
     */
    private static final String SEARCH = "com.lanretix.android.d2d.NOTIFY_SEARCH_STATUS_CHANGE";
    private static final String EXPOSE = "com.lanretix.android.d2d.NOTIFY_EXPOSE_STATUS_CHANGE";
    /**
     * REQUEST is the characteristic the client writes its request to; REPLY is the one the server
     * notifies its reply chunks on.
     */
    private static final UUID REQUEST = UUID.fromString("00002211-0000-1000-8000-00805f9b34fb");
    private static final UUID REPLY = UUID.fromString("00002212-0000-1000-8000-00805f9b34fb");
    private Application app;
    private ID2DService d2d;

    @Before
    public void bind() throws Exception {
        app = AppHost.prepare();
        // These grants let the search and expose calls pass the permission checks. Location is
        // left out on purpose: d5 tests its absence, and find grants it.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE);
        // The adapter is switched on before binding. Tests d9 and d10 later turn it off to see the
        // -3 results.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        final IBinder[] bound = new IBinder[1];
        // With BIND_AUTO_CREATE the service is created by the bind. The callback only stores the
        // binder, which is then read after settling.
        app.bindService(new Intent(app, D2DService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        AppHost.settle(100);
        // The binder from the same process is converted with asInterface, so the calls reach the
        // service object directly. d10 repeats them through a proxy.
        d2d = ID2DService.Stub.asInterface(bound[0]);
        // Each test begins with the app released, so registerApp and the searches start from the
        // same state.
        d2d.releaseApp("com.lanretix.datacharge");
    }

    @After
    public void end() {
        // Cleared here because the list is static and would otherwise carry chunks into the next
        // test.
        NotifyingGattServer.SENT.clear();
        D2DController.getInstance().exit();
        // exit runs and settles while the static contexts still point at this test's app; only
        // afterwards are they nulled.
        AppHost.settle(500);
        // as in a new process, the next test's library starts from its own Application
        ReflectionHelpers.setStaticField(D2DController.class, "context", null);
        ReflectionHelpers.setStaticField(BLEServerController.class, "context3", null);
        ReflectionHelpers.setStaticField(BLEClientController.class, "context2", null);
        ReflectionHelpers.setStaticField(D2DSettings.class, "INSTANCE", null);
    }

    /**
     * Polls done up to 100 times with AppHost.settle(50) between tries, and fails the test if done
     * is still false after the last try.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppHost.settle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the latest broadcast with the action, or null when none was sent.
     */
    private Intent last(String action) {
        Intent out = null;
        for (Intent i : sent()) {
            if (action.equals(i.getAction())) {
                out = i;
            }
        }
        return out;
    }

    /** The broadcasts so far; the library's threads add to the list while the test reads it. */
    private List<Intent> sent() {
        // Copied by index into a new list, so callers iterate over a snapshot rather than the live
        // list the library keeps adding to.
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        List<Intent> out = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** Starts a search and plays the radio's part: discovery starts and sees the device nearby. */
    private BluetoothDevice find(String address, int type) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // In this test getStatus is the call that starts a search. It returns 0 here and -3 in d10
        // with the adapter off.
        assertEquals(0, d2d.getStatus());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        // The service reports status 2 with errno 0 only after the system's discovery-started
        // broadcast, so the search must wait for it.
        await(() -> statuses(SEARCH).contains("2/0"));
        BluetoothDevice peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // The device type chooses the path: LE leads d2 to a GATT connection, while classic leads
        // d6, d8 and d9 to the classic client.
        shadowOf(peer).setType(type);
        // The -60 RSSI sent here comes back as the "rssi" extra of d2's search result.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, peer)
            .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        AppHost.settle(200);
        return peer;
    }

    /** The statuses the service broadcast under the action, each with its errno. */
    private List<String> statuses(String action) {
        List<String> out = new ArrayList<>();
        for (Intent i : sent()) {
            if (action.equals(i.getAction())) {
                out.add(i.getIntExtra("status", 0) + "/" + i.getIntExtra("errno", 0));
            }
        }
        return out;
    }

    /** Starts expose and plays the radio's part: the service is added. Returns the open GATT server. */
    private BluetoothGattServer expose() throws Exception {
        // getAdvertiseState starts expose here, returning 0. The GATT server field is then
        // awaited, because it is opened on the library's thread.
        assertEquals(0, d2d.getAdvertiseState());
        await(() -> ReflectionHelpers.getField(BLEServerController.getInstance(app), "gattServer") != null);
        BluetoothGattServer server = ReflectionHelpers.getField(BLEServerController.getInstance(app), "gattServer");
        BluetoothGattService service = server.getService(D2DController.d2dUuid);
        // The test calls onServiceAdded itself to report the service as added, which moves expose
        // to status 2.
        shadowOf(server).getGattServerCallback().onServiceAdded(BluetoothGatt.GATT_SUCCESS, service);
        await(() -> statuses(EXPOSE).contains("2/0"));
        return server;
    }

    @Test
    public void d1ExposeAdvertisesTheServiceAndD7StopsIt() throws Exception {
        BluetoothGattServer server = expose();
        // The connection count reads 2 while exposing and 4 once expose has ended.
        assertEquals(2, d2d.getConnectionCount());
        AdvertiseData sent = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getLastAdvertisingData();
        assertEquals(new ParcelUuid(D2DController.d2dUuid), sent.getServiceUuids().get(0));
        // getScanStatus stops the exposing here. The test then waits for status 4 and checks that
        // the GATT server is closed.
        assertEquals(0, d2d.getScanStatus());
        await(() -> statuses(EXPOSE).contains("4/0"));
        // the stop (3) is not reported when the server's state machine has already reset to 4
        assertTrue(statuses(EXPOSE).toString(), statuses(EXPOSE).toString().matches("\\[1/0, 2/0, (3/0, )?4/0]"));
        assertEquals(4, d2d.getConnectionCount());
        assertTrue(shadowOf(server).isClosed());
    }

    @Test
    public void d2ServerAnswersTheRequestAndD4ClientListsThePeersNumber() throws Exception {
        // The name registered here is what the reply carries back, as checked in found's "name"
        // extra.
        d2d.registerApp("expose_name", "09087654321");
        BluetoothGattServer server = expose();
        BluetoothGattService service = server.getService(D2DController.d2dUuid);
        // the client half: discovery finds an LE device near enough, which is connected over GATT
        BluetoothDevice peer = find("00:11:22:33:44:55", BluetoothDevice.DEVICE_TYPE_LE);
        // The end of discovery is what makes the client connect to the LE peer it found.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        await(() -> !shadowOf(peer).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(peer).getBluetoothGatts().get(0);
        // Service discovery finds the server's own service, and notifications on REPLY are allowed
        // so enabling them succeeds.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(service.getCharacteristic(REPLY));
        BluetoothGattCallback client = shadowOf(gatt).getGattCallback();
        client.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // notifications are enabled on the reply, then the 17-byte request goes out: 0x01 and a session id
        await(() -> shadowOf(gatt).getLatestWrittenBytes() != null && shadowOf(gatt).getLatestWrittenBytes().length == 17);
        byte[] request = shadowOf(gatt).getLatestWrittenBytes();
        // Only the first byte and the length of 17 are checked; the session id after that byte is
        // passed on unread.
        assertEquals(1, request[0]);
        // the server half: that client connects and writes its request
        BluetoothDevice asker = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:55:44:33:22:11");
        shadowOf(server).notifyConnection(asker);
        AppHost.settle(1000);
        // The write arrives with request id 1, not prepared, response needed, at offset 0,
        // carrying the request the client actually wrote.
        shadowOf(server).notifyOnCharacteristicWriteRequest(asker, 1, service.getCharacteristic(REQUEST), false, true, 0, request);
        // The wait ends when the newest chunk starts with 0x13; the first chunk must start with
        // 0x11. Only leading bytes are compared.
        await(() -> !NotifyingGattServer.SENT.isEmpty() && NotifyingGattServer.SENT.get(NotifyingGattServer.SENT.size() - 1)[0] == 0x13);
        assertEquals(0x11, NotifyingGattServer.SENT.get(0)[0]);
        // each chunk comes well within 5 s of the one before, the whole reply takes longer than 5 s
        for (byte[] chunk : NotifyingGattServer.SENT) {
            BluetoothGattCharacteristic reply = service.getCharacteristic(REPLY);
            // Each chunk is set as the REPLY value and handed to the client callback, as a
            // notification would arrive.
            reply.setValue(chunk);
            client.onCharacteristicChanged(gatt, reply);
            AppHost.settle(1500);
        }
        await(() -> last("com.lanretix.android.d2d.NOTIFY_SEARCH_RESULT") != null);
        Intent found = last("com.lanretix.android.d2d.NOTIFY_SEARCH_RESULT");
        assertEquals("09087654321", found.getStringExtra("name"));
        // The device id is this process's own, since the peer answering is this same library.
        assertEquals(D2DController.deviceIdentifier, found.getStringExtra("device_id"));
        assertEquals(-60, found.getIntExtra("rssi", 0));
        // getAppInfo returns "" for the extra data received here, while d10 shows it returns null
        // for a null argument.
        assertEquals("", d2d.getAppInfo(found.getStringExtra("crypt_extra_data")));
    }

    @Test
    public void d5WithoutLocationTheSearchAsksAndARefusalEndsIt() throws Exception {
        assertEquals(0, d2d.getStatus());
        // Without the location permission, getStatus still returns 0 but starts D2DPermitActivity
        // to ask for it.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(D2DPermitActivity.class.getName(), asked.getComponent().getClassName());
        D2DPermitActivity permit = Robolectric.buildActivity(D2DPermitActivity.class, asked).setup().get();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
            shadowOf(permit).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal is delivered under request code 2000. It finishes the activity and ends the
        // search with status 4 and errno -6.
        permit.onRequestPermissionsResult(2000, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
            new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(permit.isFinishing());
        await(() -> statuses(SEARCH).contains("4/-6"));
    }

    @Test
    public void d6StopSearchEndsDiscovery() throws Exception {
        find("00:11:22:33:44:66", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // getMode returns 0 and turns discovery off, so the finished broadcast that follows
        // completes the stop.
        assertEquals(0, d2d.getMode());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        await(() -> statuses(SEARCH).contains("4/0"));
        // The full sequence is exact: started, running, stopping, ended, each with errno 0.
        assertEquals("[1/0, 2/0, 3/0, 4/0]", statuses(SEARCH).toString());
        assertEquals(4, d2d.getLinkStatus());
    }

    @Test
    public void d8SearchEndsTheRoundOnAClassicDeviceAndConnectsToIt() throws Exception {
        BluetoothDevice peer = find("00:11:22:33:44:88", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // A classic device ends the round and the client connects to it; that connection is seen
        // through BTClientController's connectedDevice field.
        await(() -> peer.equals(ReflectionHelpers.getField(BTClientController.getInstance(), "connectedDevice")));
    }

    @Test
    public void d8AfterTheClassicExchangeEndsExitReleasesTheClient() throws Exception {
        find("00:11:22:33:44:99", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        BTClientController client = BTClientController.getInstance();
        await(() -> ReflectionHelpers.getField(client, "clientSocket") != null);
        // the peer hangs up before the request goes out, which ends the exchange
        BluetoothSocket socket = ReflectionHelpers.getField(client, "clientSocket");
        // Closing the sink makes the client's write fail, after which the client drops its socket.
        shadowOf(socket).getOutputStreamSink().close();
        await(() -> ReflectionHelpers.getField(client, "clientSocket") == null);
        HandlerThread thread = ReflectionHelpers.getField(client, "handlerThread");
        // what exit does for the classic side
        BTController.getInstance().terminate();
        await(() -> !thread.isAlive());
    }

    @Test
    public void d9BluetoothOffStopsExposeAndSearch() throws Exception {
        expose();
        find("00:11:22:33:44:77", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Both the previous and the new state are given, as the system's broadcast carries them;
        // both running activities end with errno -3.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
            .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_ON)
            .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        await(() -> statuses(SEARCH).contains("4/-3") && statuses(EXPOSE).contains("4/-3"));
        assertEquals(4, d2d.getLinkStatus());
        assertEquals(4, d2d.getConnectionCount());
    }

    /** The twelve calls as another process makes them: through the proxy and the transaction codes. */
    @Test
    public void d10ServiceCallsReachTheControllerThroughTheirTransactionCodes() throws Exception {
        IBinder local = d2d.asBinder();
        // A plain Binder has no local interface, so asInterface returns the proxy. Each call is
        // then parcelled, goes through the transaction code and is unparcelled by the stub.
        ID2DService remote = ID2DService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        });
        remote.releaseApp("com.lanretix.datacharge");
        // An expose_timeout of "-1" is rejected with -1, and an accepted expose_name is read back
        // through getSessionToken.
        assertEquals(-1, remote.registerApp("expose_timeout", "-1"));
        assertEquals(0, remote.registerApp("expose_name", "09011112222"));
        assertEquals("09011112222", remote.getSessionToken("expose_name", null));
        // A search_distance of "4" is refused and "3" is accepted, and the accepted value is what
        // getDeviceInfo returns.
        assertEquals(-1, remote.checkPermission("search_distance", "4"));
        assertEquals(0, remote.checkPermission("search_distance", "3"));
        assertEquals("3", remote.getDeviceInfo("search_distance", null));
        assertEquals(4, remote.getConnectionCount());
        assertEquals(4, remote.getLinkStatus());
        assertNull(remote.getAppInfo(null));
        // With the adapter off, the last four calls return the same -3 as the errno the broadcasts
        // carried in d9.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(-3, remote.getAdvertiseState());
        assertEquals(-3, remote.getScanStatus());
        assertEquals(-3, remote.getStatus());
        assertEquals(-3, remote.getMode());
    }
}

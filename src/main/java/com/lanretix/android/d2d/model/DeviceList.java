/*
 * Keeps a registry of discovered Bluetooth devices, giving each a numeric id and merging entries
 * by a string device identifier, so one peer seen through both a BLE handle and a BT handle
 * becomes a single entry. addDevice either registers a new entry or, when the stored entry lacks
 * the kind of handle the new device brings, replaces it with a merged copy. The type is a bit set:
 * 1 for a BLE handle and 2 for a BT handle. Lookups go by id, identifier or address, refreshDevice
 * swaps an entry in place, and removeExpiredDevices drops entries by their registration time.
 */
package com.lanretix.android.d2d.model;

import android.bluetooth.BluetoothDevice;

import com.lanretix.android.d2d.debug.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//CHECKSTYLE.OFF:
//CHECKSTYLE:OFF

public final class DeviceList {
    /**
     * Holds Device objects in registration order; the list is a raw type, so every read casts.
     */
    private List devices = new ArrayList();
    /**
     * Next id to hand out. It only grows, and clearDevices does not reset it, so ids are not
     * reused after a clear.
     */
    private int nextId = 0;

    /**
     * Returns the presence bits of a device's handles: BLE only gives 1, BT only gives 2, both
     * give 3 and neither gives 0.
     */
    private int determineDeviceType(DeviceList.Device paramD2DDevice) {
        DebugLog.log("DeviceList", "checkDeviceType - start");
        int ret = 0;
        if (paramD2DDevice.getBleDevice() != null) {
            ret = 1;
        }
        if (paramD2DDevice.getBtDevice() != null) {
            ret |= 2;
        }
        DebugLog.logValue("DeviceList", "ret : " + ret);
        DebugLog.log("DeviceList", "checkDeviceType - end");
        return ret;
    }

    /**
     * Builds a new entry instead of editing either input. The id and identifier keep the old
     * values and the name comes from the new device. The handle of the new kind is taken from the
     * new device and the other handle from the old one. If newDeviceIdentifier is neither 1 nor 2,
     * the name and both handles stay at the Device defaults.
     */
    private DeviceList.Device mergeDeviceInfo(int newDeviceIdentifier, DeviceList.Device newDevice, int oldDeviceIdentifier, DeviceList.Device oldDevice) {
        DebugLog.log("DeviceList", "updateDeviceInfo - start");
        DeviceList.Device tempDevice = new DeviceList.Device();

        tempDevice.setId(oldDevice.getId());
        tempDevice.setDeviceIdentifier(oldDevice.getDeviceIdentifier());
        if (1 == newDeviceIdentifier) {
            tempDevice.setDeviceName(newDevice.getDeviceName());
            tempDevice.setBleDevice(newDevice.getBleDevice());
            tempDevice.setBtDevice(oldDevice.getBtDevice());
        }
        else if (2 == newDeviceIdentifier) {
            tempDevice.setDeviceName(newDevice.getDeviceName());
            tempDevice.setBleDevice(oldDevice.getBleDevice());
            tempDevice.setBtDevice(newDevice.getBtDevice());
        }
        // The fresh Device starts at type 0, so its type is exactly the union of both bit sets;
        // for example, old 1 and new 2 give 3.
        tempDevice.addType(newDeviceIdentifier | oldDeviceIdentifier);
        // A merge counts as a new sighting for removeExpiredDevices.
        tempDevice.setRegistTime(System.currentTimeMillis());

        DebugLog.log("DeviceList", "updateDeviceInfo - end");
        return tempDevice;
    }

    /**
     * Returns the id of the matching entry or of the newly registered one. Only the first entry
     * with an equal identifier is considered.
     */
    public synchronized int addDevice(DeviceList.Device paramD2DDevice) {
        DebugLog.log("DeviceList", "addDeviceList - start");
        boolean isFound = false;
        int i = 0;
        int id = -1;

        for (i = 0; i < this.devices.size(); i++) {
            DeviceList.Device tempDevice = (DeviceList.Device)this.devices.get(i);
            if (paramD2DDevice.getDeviceIdentifier().equals(tempDevice.getDeviceIdentifier())) {
                int newDeviceIdentifier = determineDeviceType(paramD2DDevice);
                int oldDeviceIdentifier = determineDeviceType(tempDevice);
                id = tempDevice.getId();
                isFound = true;
                // Merges only when the new device brings a handle kind the stored entry lacks.
                // Stored 1 with new 2 merges to 3, while stored 1 with new 1 leaves the entry,
                // including its registration time, unchanged.
                if ((oldDeviceIdentifier & newDeviceIdentifier) == 0) {
                    // Marks the caller's object as well, although the list keeps the merged copy.
                    paramD2DDevice.addType(newDeviceIdentifier);
                    DeviceList.Device device = mergeDeviceInfo(newDeviceIdentifier, paramD2DDevice, oldDeviceIdentifier, tempDevice);
                    this.devices.set(i, device);
                    DebugLog.log("DeviceList", "update");
                }
                break;
            }
        }

        if (!isFound) {
            // Example: on an empty list with nextId 0, the device gets id 0 and nextId becomes 1.
            id = nextId;
            paramD2DDevice.addType(determineDeviceType(paramD2DDevice));
            paramD2DDevice.setId(nextId++);
            paramD2DDevice.setRegistTime(System.currentTimeMillis());
            this.devices.add(paramD2DDevice);
            DebugLog.log("DeviceList", "register");
        }

        DebugLog.log("DeviceList", "addDeviceList - end");
        return id;
    }

    public void clearDevices() {
        DebugLog.log("DeviceList", "clearDeviceInfo - start");
        this.devices.clear();
        DebugLog.log("DeviceList", "clearDeviceInfo - end");
    }

    /**
     * Linear search by id; returns null when no entry has that id.
     */
    public DeviceList.Device getDevice(int paramInt) {
        DebugLog.log("DeviceList", "getDeviceInfo - start");
        DeviceList.Device ret = null;
        for (Iterator it = this.devices.iterator(); it.hasNext(); ) {
            DeviceList.Device device = (DeviceList.Device)it.next();
            if (device.getId() == paramInt) {
                ret = device;
                break;
            }
        }

        DebugLog.log("DeviceList", "getDeviceInfo - end");
        return ret;
    }


    /**
     * Returns the id of the first entry whose identifier equals the string, or -1 if none does.
     * Entries with a null identifier are skipped.
     */
    public int findIdByDeviceIdentifier(int paramInt1, String paramString) {
        DebugLog.log("DeviceList", "searchDeviceIdentifier - start");
        DebugLog.log("DeviceList", "Device ID:" + paramString);

        int ret = -1;
        for (Iterator it = this.devices.iterator(); it.hasNext(); ) {
            DeviceList.Device device = (DeviceList.Device)it.next();
            String str = device.getDeviceIdentifier();
            if ((str != null) && (str.equals(paramString))) {
                ret = device.getId();
                break;
            }
        }

        DebugLog.logValue("DeviceList", "ret : " + ret);
        DebugLog.log("DeviceList", "searchDeviceIdentifier - end");
        return ret;
    }

    /**
     * The int selects which address to compare: 2 uses the BT handle and 1 the BLE handle. Any
     * other value leaves the address null, so nothing matches and -1 is returned.
     */
    public int findIdByMacAddress(int paramInt, String paramString) {
        DebugLog.log("DeviceList", "searchMacAddress - start");
        DebugLog.log("DeviceList", "MAC ADD:" + paramString);

        int ret = -1;
        for (Iterator it = this.devices.iterator(); it.hasNext(); ) {
            DeviceList.Device device = (DeviceList.Device)it.next();

            String address = null;
            BluetoothDevice btDevice = null;
            BluetoothDevice bleDevice = null;
            if (2 == paramInt) {
                btDevice = device.getBtDevice();
                if (btDevice != null) {
                    address = btDevice.getAddress();
                }
            }
            else if (1 == paramInt) {
                bleDevice = device.getBleDevice();
                if (bleDevice != null) {
                    address = bleDevice.getAddress();
                }
            }

            if ((address != null) && (address.equals(paramString))) {
                ret = device.getId();
                break;
            }
        }


        DebugLog.logValue("DeviceList", "ret : " + ret);
        DebugLog.log("DeviceList", "searchMacAddress - end");
        return ret;
    }

    /**
     * Replaces every entry that shares the given device's id with that object, keeping the stored
     * registration time so a refresh does not extend the entry's life. Nothing changes when no id
     * matches.
     */
    public void refreshDevice(DeviceList.Device paramD2DDevice) {
        DebugLog.log("DeviceList", "updateCache - start");
        int size = this.devices.size();

        int id = paramD2DDevice.getId();


        for (int i = 0; i < size; i++) {
            DeviceList.Device tempDevice = (DeviceList.Device)this.devices.get(i);

            if (tempDevice.getId() == id) {
                int type = determineDeviceType(paramD2DDevice);
                long time = tempDevice.getRegistTime();

                // ORs in the current presence bits and keeps whatever type bits the object already
                // had.
                paramD2DDevice.addType(type);
                paramD2DDevice.setRegistTime(time);

                this.devices.set(i, paramD2DDevice);
            }
        }

        DebugLog.log("DeviceList", "updateCache - end");
    }

    /**
     * Removes entries whose age in milliseconds exceeds paramInt seconds; zero disables expiry.
     * For example, with 30, an entry registered 31000 ms ago is dropped and one registered 29000
     * ms ago stays.
     */
    public void removeExpiredDevices(int paramInt) {
        if (paramInt != 0) {
            long currentTime = System.currentTimeMillis();

            for (int i = 0; i < this.devices.size(); i++) {
                DeviceList.Device device = (DeviceList.Device)this.devices.get(i);

                if (currentTime - device.getRegistTime() > paramInt * 1000) {
                    BluetoothDevice bleDevice = device.getBleDevice();
                    DebugLog.log("DeviceList", "updateDeviceInfoCache Remove device :"+ (bleDevice != null ? bleDevice.getAddress() : null));
                    // Device does not override equals, so this removes this exact object by
                    // identity.
                    this.devices.remove(device);
                    // the next element has moved into this index
                    i--;
                }
            }
        }

    }

    /**
     * Holds one registry entry. The id setter and addType are private, so only DeviceList assigns
     * ids and type bits, and type only gains bits through OR. The defaults are an empty name and
     * identifier, null handles and registration time 0.
     */
    public static final class Device {

        private int deviceId = 0;
        private int type = 0;
        private String deviceName = "";
        private BluetoothDevice bleDevice = null;
        private BluetoothDevice btDevice = null;
        private String deviceIdentifier = "";
        private long registTime = 0L;

        private int getId() {
            DebugLog.log("DeviceList$Device", "getId - start");
            DebugLog.logValue("DeviceList$Device", "mId : " + this.deviceId);
            DebugLog.log("DeviceList$Device", "getId - end");
            return this.deviceId;
        }

        private void setId(int paramInt) {
            DebugLog.log("DeviceList$Device", "setId - start");
            this.deviceId = paramInt;
            DebugLog.log("DeviceList$Device", "setId - end");
        }

        private void addType(int paramInt) {
            DebugLog.log("DeviceList$Device", "setType - start");
            // OR keeps earlier bits: type 1 followed by addType(2) gives 3.
            this.type |= paramInt;
            DebugLog.log("DeviceList$Device", "setType - end");
        }

        public BluetoothDevice getBleDevice() {
            DebugLog.log("DeviceList$Device", "getBleDevice - start");
            DebugLog.log("DeviceList$Device", "getBleDevice - end");
            return this.bleDevice;
        }

        public BluetoothDevice getBtDevice() {
            DebugLog.log("DeviceList$Device", "getBtDevice - start");
            DebugLog.log("DeviceList$Device", "getBtDevice - end");
            return this.btDevice;
        }

        public String getDeviceIdentifier() {
            return this.deviceIdentifier;
        }

        public String getDeviceName() {
            return this.deviceName;
        }

        public long getRegistTime() {
            return this.registTime;
        }

        public void setBleDevice(BluetoothDevice paramBluetoothDevice) {
            DebugLog.log("DeviceList$Device", "setBleDevice - start");
            this.bleDevice = paramBluetoothDevice;
            DebugLog.log("DeviceList$Device", "setBleDevice - end");
        }

        public void setBtDevice(BluetoothDevice paramBluetoothDevice) {
            DebugLog.log("DeviceList$Device", "setBtDevice - start");
            this.btDevice = paramBluetoothDevice;
            DebugLog.log("DeviceList$Device", "setBtDevice - end");
        }

        public void setDeviceIdentifier(String paramString) {
            DebugLog.log("DeviceList$Device", "setDeviceIdentifier - start");
            this.deviceIdentifier = paramString;
            DebugLog.log("DeviceList$Device", "setDeviceIdentifier - end");
        }

        public void setDeviceName(String paramString) {
            DebugLog.log("DeviceList$Device", "setDeviceName - start");
            this.deviceName = paramString;
            DebugLog.log("DeviceList$Device", "setDeviceName - end");
        }

        public void setRegistTime(long paramLong) {
            DebugLog.log("DeviceList$Device", "setRegistTime - start");
            this.registTime = paramLong;
            DebugLog.log("DeviceList$Device", "setRegistTime - end");
        }

    }

}

package com.torneren.smartscale.scalelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Stands in for the Bluetooth LE scale device ("TorneRen Fat Scale"). It plays the scale through
 * Robolectric's Bluetooth shadows: it advertises, accepts the GATT connection, takes the time
 * write and sends readings. It sends only what the scale measures; the app computes the rest.
 */
public class StandInScale {

    public static final String NAME = "TorneRen Fat Scale";
    public static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    // flags of a reading: time, fat, impedance fields present
    private static final int TIME_FLAG = 0x01;
    private static final int IMPEDANCE_FLAG = 0x04;

    // the app connects 1 s after finding the scale and enables indications 3 s after connecting,
    // both on timer threads, so the scale waits in real time
    private static final long WAIT_MS = 10000;

    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic data;

    private volatile BluetoothGatt pending;
    private BluetoothGatt link;
    private byte[] writtenTime;

    public StandInScale() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        // called on the app's thread when it calls connectGatt on this device
        shadowOf(device).setGattConnectionInterceptor(gatt -> pending = gatt);

        service = new BluetoothGattService(ScaleProcessor.serviceUUIDRelise, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(ScaleProcessor.charDataUUIDRelise,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_READ);
        data.addDescriptor(new BluetoothGattDescriptor(ScaleProcessor.descUUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic time = new BluetoothGattCharacteristic(ScaleProcessor.charTimeUUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(data);
        service.addCharacteristic(time);
    }

    /** Sends one advertisement to the scans the app has running; returns how many got it. */
    public int advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            // Bluetooth is off
            return 0;
        }
        ScanResult result = new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos());
        Set<ScanCallback> callbacks = shadowOf(scanner).getScanCallbacks();
        for (ScanCallback callback : callbacks) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return callbacks.size();
    }

    /**
     * Waits for the app's connectGatt, then reports the link up. The app discovers the service and
     * writes the time on this thread; the written bytes are kept for getWrittenTime.
     */
    public void acceptConnection() {
        await(() -> pending != null && appHolds(pending), "the app's connectGatt");
        link = pending;
        pending = null;
        ShadowBluetoothGatt gatt = shadowOf(link);
        gatt.addDiscoverableService(service);
        gatt.allowCharacteristicNotification(data);
        gatt.notifyConnection(ADDRESS);
        writtenTime = gatt.getLatestWrittenBytes();
    }

    /** The bytes the app wrote to the time characteristic: 2, then the seconds little-endian. */
    public byte[] getWrittenTime() {
        return writtenTime;
    }

    /**
     * Once the app has enabled indications, sends a reading: weight, impedance (0 for none) and the
     * time it was taken. Layout: flags, weight FLOAT at 1, seconds UINT32 at 5, fat FLOAT at 9
     * (left empty, its flag clear), impedance FLOAT at 13.
     */
    public void sendReading(float weightKg, int impedance, long timeMillis) {
        await(() -> Arrays.equals(shadowOf(link).getLatestWrittenBytes(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
                || Arrays.equals(shadowOf(link).getLatestWrittenBytes(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE),
                "the app to enable indications");
        data.setValue(new byte[17]);
        data.setValue(TIME_FLAG | (impedance > 0 ? IMPEDANCE_FLAG : 0), BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        data.setValue(Math.round(weightKg * 100), -2, BluetoothGattCharacteristic.FORMAT_FLOAT, 1);
        data.setValue((int) (timeMillis / 1000), BluetoothGattCharacteristic.FORMAT_UINT32, 5);
        data.setValue(impedance, 0, BluetoothGattCharacteristic.FORMAT_FLOAT, 13);
        // as the stack delivers an indication from API 33 on
        shadowOf(link).getGattCallback().onCharacteristicChanged(link, data, data.getValue());
    }

    /**
     * ScaleProcessor keeps the link on its timer thread after connectGatt returns; on a phone the
     * radio's connect takes far longer than that.
     */
    private static boolean appHolds(BluetoothGatt gatt) {
        try {
            Field field = ScaleProcessor.class.getDeclaredField("mBluetoothGatt");
            field.setAccessible(true);
            return field.get(null) == gatt;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("scale waited in vain for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }
}

/*
 * Works out the shape of the paired Wear device by matching bonded Bluetooth device names against
 * the three model names in the table. A device matches when its name contains a key, so "Gear Live
 * 2" matches "Gear Live" and yields square. Both methods stop at the first match. Neither the
 * bonded set nor the HashMap has a defined order, so with several known devices paired the result
 * depends on iteration order.
 */
package com.welvitix.slickwatchface.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WearDeviceShapeUtils {
    //Constants shape type of device
    public static final int WEAR_SHAPE_ROUND = 0;
    public static final int WEAR_SHAPE_SQUARE = 1;

    //  Known devices:
    //      + Gear Live - Square
    //      + G Watch   - Square
    //      + Moto 360  - Round

    private static Map<String, Integer> devicesShapeMapping = new HashMap<>();

    static {
        devicesShapeMapping.put("Gear Live", WEAR_SHAPE_SQUARE);
        devicesShapeMapping.put("G Watch", WEAR_SHAPE_SQUARE);
        devicesShapeMapping.put("Moto 360", WEAR_SHAPE_ROUND);
    }

    /**
     * get wear shape of paired device. If no known wear device is paired, return WEAR_SHAPE_SQUARE
     *
     * @return shape of the first known paired device
     */
    public static int getPairedWearDeviceShape() {
        // Set default is square
        int deviceShape = WEAR_SHAPE_SQUARE;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // With no adapter or no bonded set the method falls through to the square default.
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices != null) {
                for (BluetoothDevice device : pairedDevices) {
                    String deviceName = device.getName();

                    for (String key : devicesShapeMapping.keySet()) {
                        if (deviceName != null && deviceName.contains(key)) {
                            deviceShape = devicesShapeMapping.get(key);
                            return deviceShape;
                        }
                    }
                }
            }
        }

        // Unknown, unnamed or absent devices all end here with square.
        return WEAR_SHAPE_SQUARE;
    }

    public static String getPairedWearDeviceName() {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices != null) {
                for (BluetoothDevice device : pairedDevices) {
                    String deviceName = device.getName();

                    for (String key : devicesShapeMapping.keySet()) {
                        if (deviceName != null && deviceName.contains(key)) {
                            // Returns the full Bluetooth name, not the matched key; "" means no
                            // known device is paired.
                            return deviceName;
                        }
                    }
                }
            }
        }

        return "";
    }
}

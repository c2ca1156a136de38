/*
 * Receives connection, disconnection, measurement and Bluetooth-crash events posted by
 * ScaleProcessor's handler.
 */
package com.torneren.smartscale.scalelibrary;

public interface ScaleProcessorCallback {

	public void onConnect();
	public void onDisconnect();
	public void onDataRecive( MeasureData data);
	public void onBluetoothCrash();
	
	
}

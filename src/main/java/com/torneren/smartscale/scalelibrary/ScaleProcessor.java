/*
 * Finds a Bluetooth LE body-composition scale, connects to it, sends it the current time, turns on
 * its measurement indications and converts each reading into a MeasureData for a
 * ScaleProcessorCallback. Control runs from startScanning through connect and onScalesFound, which
 * posts to the static handler, then to connectDevice and the shared GATT callback.
 * onServicesDiscovered writes the time and later enables indications, and each
 * onCharacteristicChanged parses one reading, computes values in getParams and posts the result
 * back through the handler. Nearly all state is static and shared by the single instance from
 * getInstance, so getInstance and setScaleProcessorCallback must run before scanning, and
 * setParameters before readings arrive. The last scale address is kept in shared preferences for
 * getSavedDevise.
 */
package com.torneren.smartscale.scalelibrary;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torneren.smartscale.db.SmartScalePreferences;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ScaleProcessor {

	/**
	 * Used both as the preferences file name and as the key of the stored address inside that
	 * file.
	 */
	private static final String SAVED_SCALES = "SAVED_SCALES";
	
	/**
	 * Test variants sit alongside the release ones, but onServicesDiscovered looks only for the
	 * release service. The two data characteristic UUIDs hold the same value.
	 */
	public static final UUID serviceUUIDTest = UUID.fromString( "000078a2-0000-1000-8000-00805f9b34fb" );
	public static final UUID serviceUUIDRelise = UUID.fromString( "6bdf2d74-cc73-4269-b85f-6e0445db53bd" );
	public static final UUID charDataUUIDTest = UUID.fromString( "00008a21-0000-1000-8000-00805f9b34fb" );
	public static final UUID charDataUUIDRelise = UUID.fromString( "00008a21-0000-1000-8000-00805f9b34fb" );
	/**
	 * Characteristic that receives the five-byte time command written after service discovery.
	 */
	public static final UUID charTimeUUID = UUID.fromString( "00008a81-0000-1000-8000-00805f9b34fb" );
	/**
	 * Standard Client Characteristic Configuration descriptor, written to switch on indications
	 * for the data characteristic.
	 */
	public static final UUID descUUID = UUID.fromString( "00002902-0000-1000-8000-00805f9b34fb" );

	/**
	 * Filled in by onServicesDiscovered once the matching service and characteristic are seen.
	 * They are assigned only there, so a value stays set for later connections, and
	 * enableNotification reads them.
	 */
	public static UUID serviceUUID;
	public static UUID charDataUUID;

	private static ScaleProcessorCallback mScaleProcessorCallback;

	/**
	 * Wall-clock milliseconds at service discovery; onCharacteristicChanged compares reading times
	 * against it.
	 */
	private static long connectTime;
	
	private static Context context;
	public static final String TAG = "ScaleProcessor";
	private static ScaleProcessor inctance;

	private static String DEVICE_NAME = "0203B 00000000";
	private static String DEVICE_NAME_BEETS_BLUE = "TorneRen Fat Scale";

	private static BluetoothAdapter mBluetoothAdapter;
	private static BluetoothLeScanner mBluetoothLeScanner;
	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	private ScanCallback mScanCallback;
	private static BluetoothGatt mBluetoothGatt;
	private static BluetoothManager mBluetoothManager;

	/**
	 * Keeps startScanning from starting a second scan; cleared by stopScanning and by a failed
	 * scan.
	 */
	private static boolean isScanning = false;

	private static boolean isAthletic;
	private static boolean isMale;
	/**
	 * Stays -1 until setParameters runs; getParams divides by it to get BMI.
	 */
	private static float heightM = -1.f;
	private static float ageYears = -1.f;

	/**
	 * When false, onScalesFound connects without storing the scale's address.
	 */
	private static boolean isSaveScales = true;
	
	/**
	 * Volatile because the scan retry timer thread reads it to decide whether to scan again.
	 */
	private static volatile boolean isActivityOpen = false;
	
	private static SharedPreferences mSharedPreferences;
	
	/**
	 * When false, onCharacteristicChanged forwards only readings stamped within a minute before
	 * connectTime or later.
	 */
	private static boolean isSendSavedMeasurement = false;
	
	public static void setIsSendSavedMeasurement(boolean isSend){
		
		isSendSavedMeasurement = isSend;
	}
	
	/**
	 * Moves work off the Bluetooth callback and timer threads onto the looper of the thread that
	 * creates this handler. what 0 starts a connection, 1 disconnects, closes and reports
	 * onDisconnect, 2 reports onConnect, 3 delivers a MeasureData, and 4 reports onBluetoothCrash.
	 * mScaleProcessorCallback is called directly, so it must be set before messages 1 to 4 arrive.
	 */
	private static Handler handler = new Handler( new Handler.Callback() {
		
		@Override
		public boolean handleMessage( Message msg ) { 

			if(msg.what == 0 ){
				connectDevice( (BluetoothDevice) msg.obj );
			}else if(msg.what == 1 ){
				BluetoothGatt gatt = ( BluetoothGatt ) msg.obj;
				if(gatt != null){
					gatt.disconnect();
					gatt.close();
				}
				mScaleProcessorCallback.onDisconnect();
			}else if(msg.what == 2 ){
				mScaleProcessorCallback.onConnect() ;
			}else if(msg.what == 3 ){
				mScaleProcessorCallback.onDataRecive( (MeasureData)msg.obj );
			}else if(msg.what == 4){
				mScaleProcessorCallback.onBluetoothCrash();
			}
			
			return false;
		}

	} );

	/**
	 * Stops the scan first so later scan results do not start more connections. It then records
	 * the address when isSaveScales is on and hands the device to the handler, which calls
	 * connectDevice.
	 */
	private void onScalesFound( BluetoothDevice device ){
		
		stopScanning();
		
		if(isSaveScales){
			setLastDeviceAddres( device.getAddress() );
		}
		
		Message message = new Message();
		message.obj = device;
		message.what = 0;
		
		handler.sendMessage( message );
		
	}
	
	@SuppressLint( "SimpleDateFormat" )
	private static BluetoothGattCallback callback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange( BluetoothGatt gatt, int status, int newState ) {

			if ( newState == BluetoothGatt.STATE_CONNECTED ) {

				Log.d( TAG, "STATE_CONNECTED STATUS = " + status );

				if ( status == BluetoothGatt.GATT_SUCCESS ) {
					
					gatt.discoverServices();
					
				}else{
					
					// A connected state with a non-success status is treated like a disconnect, so
					// the GATT is closed and onDisconnect fires.
					Message message = new Message();
					message.what = 1;
					message.obj = gatt;
					
					handler.sendMessage( message );
				}

			} else if ( newState == BluetoothGatt.STATE_DISCONNECTED ) {

				Log.d( TAG, "STATE_DISCONNECTED STATUS = " + status );

				Message message = new Message();
				message.what = 1;
				message.obj = gatt;
				
				handler.sendMessage( message );
			}

		}

		@Override
		public void onServicesDiscovered( BluetoothGatt gatt, int status ) {

			Log.d( TAG, "DISCOVERED STATUS = " + status );

			// onConnect is reported for any discovery status.
			handler.sendEmptyMessage( 2 );

			connectTime = System.currentTimeMillis();

			int intTime;

			byte[] arrayTemp = new byte[4];
			
			// Converts to whole seconds since the epoch, which is the unit the time command
			// carries.
			intTime = ( int ) ( connectTime / 1000 );
			byte[] arrayTemp2 = ByteBuffer.allocate( 4 ).putInt( intTime ).array();

			// the scale expects the time in seconds, little-endian, after the command byte
			for ( int i = 0; i < arrayTemp.length; i++ ) {
				arrayTemp[i] = arrayTemp2[arrayTemp2.length - 1 - i];
			}

			// Command byte 2 followed by the reversed time bytes: for 0x01020304 seconds the
			// packet is 02 04 03 02 01.
			byte myByte = 2;

			byte[] array = new byte[5];

			array[0] = myByte;

			for ( int i = 1; i < array.length; i++ ) {
				array[i] = arrayTemp[i - 1];
			}
			
			ArrayList< BluetoothGattService > listS = ( ArrayList< BluetoothGattService > ) gatt.getServices();

			// Picks only the release service; serviceUUID keeps its earlier value when that
			// service is absent.
			for(BluetoothGattService service : listS){
				
				if(service.getUuid().equals( serviceUUIDRelise )){
					serviceUUID = serviceUUIDRelise;
					break;
				}
				
			}
			
			if(serviceUUID != null){

				Log.d( TAG, "serviceUUID != null" );
				
				ArrayList< BluetoothGattCharacteristic > list = ( ArrayList< BluetoothGattCharacteristic > ) gatt.getService( serviceUUID ).getCharacteristics();
				
				for(BluetoothGattCharacteristic characteristic : list){
					
					if(characteristic.getUuid().equals( charDataUUIDRelise )){
						charDataUUID = charDataUUIDRelise;
						break;
					}
					
				}
				
				if(charDataUUID != null){
					
					Log.d( TAG, "charDataUUID != null" );
					
					// Reads the time characteristic through mBluetoothGatt, the field set in
					// connectDevice, rather than through the gatt argument.
					BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothGatt.getService( serviceUUID )
							.getCharacteristic( charTimeUUID );
					
					mBluetoothGattCharacteristic.setValue( array );
					mBluetoothGatt.writeCharacteristic( mBluetoothGattCharacteristic );
					
					// Indications are enabled three seconds later so the time write can finish
					// first, because a GATT connection carries one request at a time. The timer
					// cancels itself so its thread ends.
					final Timer timer = new Timer();
					timer.schedule( new TimerTask() {
						
						@Override
						public void run() {

							timer.cancel();
							enableNotification( true );

						}
					}, 3000 );

					
				}else{
					
					Log.d( TAG, "charDataUUID == null" );
				}
				
			}else{
				
				Log.d( TAG, "serviceUUID == null" );
			}
		}

		@SuppressWarnings( "unused" )
		@Override
		public void onCharacteristicChanged( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic ) {

			Log.d( TAG, "CHARACTERISTIC CHANGE" );
			
			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy.MM.dd G 'at' HH:mm:ss z" );
			
			final short A_FLAG = 0x01;
			final short B_FLAG = 0x02;
			final short C_FLAG = 0x04;
			
			// The flag byte is widened to short with sign extension, which leaves the low three
			// flag bits unchanged.
			short val = characteristic.getValue()[0];
			
			long longTime = 0;
			
			float impedance = 0f;
			
			// fixed layout: flags byte, then weight, time, fat and impedance fields
			float weight = characteristic.getFloatValue( BluetoothGattCharacteristic.FORMAT_FLOAT, 1 );
			
			// Bit 0x01 means a UINT32 seconds value sits at offset 5, which is turned into
			// milliseconds. Without that bit, longTime stays 0.
			if( ( val & A_FLAG ) == A_FLAG ){
				
				int time = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT32, 5 );
				longTime = time * 1000L;
				Date date = new Date( longTime );
				
			}
			
			float testFat = 0f;
			
			if( ( val & B_FLAG ) == B_FLAG ){
				
				testFat = characteristic.getFloatValue( BluetoothGattCharacteristic.FORMAT_FLOAT, 9 );
				
			}
			
			// Bit 0x04 carries impedance at offset 13. When the bit is clear, impedance stays 0
			// and getParams takes its weight-and-BMI-only path; flags 0x05, for example, read time
			// and impedance but skip fat.
			if( ( val & C_FLAG ) == C_FLAG ){
				
				impedance = characteristic.getFloatValue( BluetoothGattCharacteristic.FORMAT_FLOAT, 13 );
				
			}
			
			// Uses the profile last given to setParameters.
			MeasureData data = getParams( impedance , isMale, isAthletic, weight, heightM, ageYears , longTime);
			
			Message message = new Message();
			message.what = 3;
			message.obj = data;
			
			Log.d( TAG, data.toString() );

			if(isSendSavedMeasurement){
				
				Log.d( TAG, "isSendSavedMeasurement = "+isSendSavedMeasurement );
				handler.sendMessage( message );
				
			}else{
				
				Log.d( TAG, "isSendSavedMeasurement = "+isSendSavedMeasurement );
				// With connectTime 1,000,000 ms, a reading at 950,000 gives 1,010,000 and is sent,
				// while one at 900,000 gives 960,000 and is dropped. A reading without a time flag
				// has longTime 0 and is always dropped here.
				if(  60000 + longTime > connectTime  ){
					
					handler.sendMessage( message );
					
				}
				
			}
			
			Log.d( TAG, "Connection time  = " + connectTime );
			Log.d( TAG, "Measurement time = " + longTime );
			
		}

	};
	
	/**
	 * Turns on local delivery with setCharacteristicNotification, then writes the indication value
	 * to the characteristic's configuration descriptor so the scale starts sending. Nothing
	 * happens if the service is missing, and no descriptor write happens if the descriptor is
	 * missing.
	 */
	private static void enableNotification( boolean enable ) {

		if ( mBluetoothAdapter == null || mBluetoothGatt == null ) {
			return;
		}

		BluetoothGattService mHRP = mBluetoothGatt.getService( serviceUUID );

		if ( mHRP != null ) {
		
			BluetoothGattCharacteristic characteristic1 = mHRP.getCharacteristic( charDataUUID );

			mBluetoothGatt.setCharacteristicNotification( characteristic1, true );

			if ( enable ) {

				BluetoothGattDescriptor descriptor1 = characteristic1.getDescriptor( descUUID );

				if ( descriptor1 != null ) {

					descriptor1.setValue( BluetoothGattDescriptor.ENABLE_INDICATION_VALUE );
					mBluetoothGatt.writeDescriptor( descriptor1 );

				}

			}

		}

	}

	/**
	 * heightM gets the height in metres from setParameters. Returns -1 for every body-composition
	 * field when impedance is 0, keeping only BMI and weight.
	 */
	private static MeasureData getParams( float impedanceIn, boolean isMale, boolean isAthletic, float weightKg, float heightM,
			float ageYears , long deviseTime) {

		MeasureData measureData = null;
		
		float fatPercent;
		float waterPercent;
		float boneMass;
		float muscleMass;
		float impedance;

		float calories;
		float bmi;

		// BMI as kilograms per square metre: 80 kg at 1.80 m gives 80 / 1.80 / 1.80 ≈ 24.69. With
		// heightM still at its -1 default, the two divisions cancel and bmi equals the weight.
		bmi = weightKg / heightM / heightM;

		if ( impedanceIn == 0 ) {

			measureData = new MeasureData(-1.f , -1.f , -1.f, -1.f , -1.f , bmi , weightKg , deviseTime , dateToTimeStamp( deviseTime ) );

		}else{

			impedance = impedanceIn;

			// Readings under 0.41 become 3.0. Others have 0.4 subtracted and are scaled by 0.3, so
			// 500 gives 0.3 × 499.6 = 149.88.
			if ( impedance < 0.41 )
				impedance = 3.0f;
			else
				impedance = 0.300f * ( impedance - 0.400f );

			// One of four linear coefficient sets is chosen by sex and athletic flag. Each set
			// mixes BMI, adjusted impedance and age, while calories use weight, height in metres
			// and age.
			if ( isMale ) {

				if ( isAthletic ) {

					fatPercent = ( 1.504f + 0.0003835f * impedance ) * bmi + 0.102f * ageYears - 26.565f;
					waterPercent = -1.191f * bmi - 0.00768f * impedance + 0.08148f * ageYears + 91.305f;
					muscleMass = -0.819f * bmi - 0.00486f * impedance - 0.382f * ageYears + 77.389f;
					boneMass = -0.0856f * bmi - 0.000525f * impedance - 0.0403f * ageYears + 8.091f;
					calories = 25.893f * weightKg + 929.104f * heightM - 8.972f * ageYears + 101.828f;

				} else {

					fatPercent = ( 1.479f + 0.00044f * impedance ) * bmi + 0.100f * ageYears - 21.764f;
					waterPercent = -1.162f * bmi - 0.00813f * impedance + 0.07594f * ageYears + 87.510f;
					muscleMass = -0.811f * bmi - 0.00565f * impedance - 0.367f * ageYears + 74.627f;
					boneMass = -0.0855f * bmi - 0.000592f * impedance - 0.0389f * ageYears + 7.829f;
					calories = 21.230f * weightKg + 775.105f * heightM - 10.553f * ageYears + 101.460f;

				}

			} else {

				if ( isAthletic ) {

					fatPercent = ( 1.511f + 0.0003296f * impedance ) * bmi + 0.104f * ageYears - 17.241f;
					waterPercent = -1.132f * bmi - 0.00520f * impedance + 0.07152f * ageYears + 80.286f;
					muscleMass = -0.685f * bmi - 0.00283f * impedance - 0.274f * ageYears + 59.225f;
					boneMass = -0.0965f * bmi - 0.000402f * impedance - 0.0389f * ageYears + 8.309f;
					calories = 19.532f * weightKg + 433.227f * heightM - 5.724f * ageYears + 1015.802f;

				} else {

					fatPercent = ( 1.506f + 0.0003908f * impedance ) * bmi + 0.100f * ageYears - 12.834f;
					waterPercent = -1.148f * bmi - 0.00573f * impedance + 0.06448f * ageYears + 77.721f;
					muscleMass = -0.694f * bmi - 0.00344f * impedance - 0.255f * ageYears + 57.000f;
					boneMass = -0.0973f * bmi - 0.000484f * impedance - 0.0360f * ageYears + 7.980f;
					calories = 14.877f * weightKg + 279.277f * heightM - 7.285f * ageYears + 1014.350f;

				}

			}

			measureData = new MeasureData(fatPercent , waterPercent , muscleMass, calories , boneMass , bmi , weightKg , deviseTime , dateToTimeStamp( deviseTime ) );
			
		}

		return measureData;

	}

	/**
	 * Truncates a millisecond time to midnight of the same calendar day in the default time zone,
	 * so 15:30:12.345 on a day becomes 00:00:00.000 of that day.
	 */
	public static long dateToTimeStamp(long date){
		
		Calendar tempCalendar =  Calendar.getInstance();
		tempCalendar.setTimeInMillis( date );
		
		Calendar newCalendar =  Calendar.getInstance();
		newCalendar.set( tempCalendar.get( Calendar.YEAR ), tempCalendar.get(Calendar.MONTH ), tempCalendar.get( Calendar.DAY_OF_MONTH ) ,0, 0 ,0);
		// The six-field set leaves the milliseconds from the current time in place, so they are
		// cleared separately.
		newCalendar.set( Calendar.MILLISECOND, 0 );
		
		return newCalendar.getTimeInMillis();
		
	}
	
	/**
	 * Captures the context used later for connectGatt and for preferences, along with the adapter.
	 * The LE scanner is fetched only on API 21 and up.
	 */
	private ScaleProcessor( Context context) {

		ScaleProcessor.context = context;

		mBluetoothManager = ( BluetoothManager ) context.getSystemService( Context.BLUETOOTH_SERVICE );
		mBluetoothAdapter = mBluetoothManager.getAdapter();

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {

			mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

		}

	}

	/**
	 * Lazily creates the single instance, and preferences are opened only on that first call, so
	 * the static address methods need getInstance to have run. Later calls ignore their context.
	 */
	public static ScaleProcessor getInstance( Context context ) {

		if (inctance == null) {
			inctance = new ScaleProcessor(context);
			mSharedPreferences = context.getSharedPreferences(SAVED_SCALES, Context.MODE_PRIVATE);
		}

		return inctance;

	}
	
	/**
	 * Drops only the instance; the static adapter, GATT, callback and preferences keep their
	 * values until the next getInstance builds a fresh instance and reopens preferences.
	 */
	public static void destroyScaleProcessor(){
		
		inctance = null;
	}
	
	/**
	 * Stored in static fields that getParams reads for every later reading.
	 */
	public void setParameters( boolean isMale, boolean isAthletic, float heightM, float ageYears ) {

		ScaleProcessor.isMale = isMale;
		ScaleProcessor.isAthletic = isAthletic;
		ScaleProcessor.heightM = heightM;
		ScaleProcessor.ageYears = ageYears;

	}

	public void setScaleProcessorCallback( ScaleProcessorCallback callback ) {

		mScaleProcessorCallback = callback;

	}

	/**
	 * Starts one LE scan unless one is already running, and every result goes to connect, which
	 * filters by name.
	 */
	@SuppressLint( "NewApi" )
	public void startScanning() {
		
		Log.d( TAG, "START SCANNING" );
		
		if ( !isScanning ) {

			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {

				mScanCallback = new ScanCallback() {

					@Override
					public void onScanResult( int callbackType, ScanResult result ) {

						Log.d( TAG, "onScanResult" );

						if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {

							BluetoothDevice device = result.getDevice();

							connect( device );

						}

					}


					@Override
					public void onScanFailed(int errorCode) {

						Log.e( TAG, "Error Code: " + errorCode );
						isScanning = false;
	
						 // When crash detection is enabled in preferences, an internal scan error
						 // is recorded and reported through message 4. Otherwise the same error
						 // schedules a retry after three seconds if the activity is still open.
						 // Other error codes only reset isScanning.
						 if(SmartScalePreferences.getInstance( context ).isDetectBTCrash()){

							 if(errorCode == SCAN_FAILED_INTERNAL_ERROR){
								 
								 Log.d (TAG,"BT CRASH");
								 
								 SmartScalePreferences.getInstance( context ).setBTCrash( true );
								 handler.sendEmptyMessage( 4 );
							 }
							 
						 }else{
							 
							 if(errorCode == SCAN_FAILED_INTERNAL_ERROR){
								 
								 Timer timer = new Timer();
								
								timer.schedule( new TimerTask() {
									
									@Override
									public void run() {

										if(isActivityOpen){
											startScanning();
										}
									}
								}, 3000 );
							 }
							 
						 }
					}

				};

				// With no scanner, isScanning stays false and no scan starts;
				// recreateBluetoothLeScanner can fetch a new scanner.
				if ( mBluetoothLeScanner != null ) {
					mBluetoothLeScanner.startScan( mScanCallback  );
					isScanning = true;
				}

			} else {

				mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

					@Override
					public void onLeScan( BluetoothDevice device, int rssi, byte[] scanRecord ) {

						Log.d( TAG, "onLeScan" );

						connect(device);

					}

				};

				mBluetoothAdapter.startLeScan( mLeScanCallback );
				isScanning = true;

			}

		}

	}

	private void connect(BluetoothDevice device){

		// Only devices whose advertised name matches DEVICE_NAME_BEETS_BLUE exactly are passed on,
		// and unnamed devices are ignored.
		if ( device.getName() != null ) {
			
			Log.d( TAG, "device.getName() = " + device.getName() );
  
			if ( DEVICE_NAME_BEETS_BLUE.compareTo( device.getName() ) == 0 ) {
			
				onScalesFound( device );
				
			}
		
		}
			
		Log.d( TAG, "device.getName() = " + device.getName() );
			
	}

	/**
	 * isScanning is reset even when the adapter is missing or off. On API 21 and up, stopScan is
	 * skipped while the adapter is disabled.
	 */
	public void stopScanning() {
		
		if ( isScanning ) {

			if ( mBluetoothAdapter != null ) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if(mBluetoothAdapter.isEnabled()){
						mBluetoothLeScanner.stopScan(mScanCallback);
					}
				} else {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}

			}

			isScanning = false;

		}

	}

	public boolean isScanning() {

		return isScanning;

	}

	/**
	 * Waits one second on a timer thread, then opens a GATT connection with autoConnect false. The
	 * result goes to the shared callback, and mBluetoothGatt is replaced on that timer thread.
	 */
	public static void connectDevice( final BluetoothDevice device ) {

	    final Timer timer = new Timer();
		
		timer.schedule( new TimerTask() {
			
			@Override
			public void run() {
				
				timer.cancel();
				mBluetoothGatt  = device.connectGatt( context, false, callback );
			}
		}, 1000);
		

	}

	/**
	 * Only requests a disconnect; the close and onDisconnect follow when the callback reports
	 * STATE_DISCONNECTED through handler message 1.
	 */
	public static void disconnect() {

		if ( mBluetoothGatt != null ) {

			mBluetoothGatt.disconnect();

		}

	}

	@SuppressLint("CommitPrefEdits")
	public static void removeLastDeviceAddres() {

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.remove(SAVED_SCALES);
		editor.commit();
	}

	@SuppressLint("CommitPrefEdits")
	public static void setLastDeviceAddres(String addres) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(SAVED_SCALES, addres);
		editor.commit();
	}

	/**
	 * Returns null when no scale has been saved.
	 */
	public static String getLastDeviceAddres() {
		return mSharedPreferences.getString(SAVED_SCALES, null);
	}

	/**
	 * Builds a device object from the saved address without scanning, or returns null when none is
	 * stored.
	 */
	public static BluetoothDevice getSavedDevise(){

		String addres = getLastDeviceAddres();

		BluetoothDevice device = null ;

		if(addres != null){

			device = mBluetoothAdapter.getRemoteDevice( addres );

		}

		return device;
	}

	public static void setIsSaveScales( boolean isSave ){
		isSaveScales = isSave;
	}

	public static void setIsActivityOpen( boolean isActivityOpen ){
		ScaleProcessor.isActivityOpen = isActivityOpen;
	}


	/**
	 * Replaces the cached scanner with the adapter's current one; startScanning and stopScanning
	 * use the cached one.
	 */
	@SuppressLint( "NewApi" )
	public void recreateBluetoothLeScanner(){

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {

			mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

		}


	}
}

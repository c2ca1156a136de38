/*
 * Wraps one GoogleApiClient for Google Fit history. buildFitnessClient must run first, because
 * connectClient, disconnectClient, insertData and readData all use the client it stores. A
 * successful connection, and a failure that has no resolution, both go to the one delegate set by
 * setConnectionStateChangeDelegate. A failure that has a resolution opens the consent flow
 * instead, guarded by authInProgress, which the owner resets through setAuthInProgress. Weight
 * writes and height reads are asynchronous and deliver their outcome through result callbacks.
 */
package com.torneren.smartscale.db;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.concurrent.TimeUnit;

/**
 * Google Fit client of the activity: uploads weights and reads the latest height. A connection
 * that needs the user's consent starts its resolution on the activity with REQUEST_OAUTH; the
 * activity's onActivityResult clears authInProgress and connects again or reports the refusal.
 */
public class GoogleFitHelper {
	private static final String TAG = "GoogleFitHelper";
	public static final int REQUEST_OAUTH = 178235;

	private GoogleApiClient mClient;
	/**
	 * Set just before a resolution starts and cleared only from outside through setAuthInProgress;
	 * while it is true, further failures with a resolution open no screen.
	 */
	private boolean authInProgress = false;
	/**
	 * May be null; every call site checks it first, so without a delegate the connection events
	 * are only logged.
	 */
	private OnConnectionStateChangeReciver connectionStateChangeDelegate;

	/**
	 * onConnect fires on each successful connection, and also from connectClient when the client
	 * is already connected; onError fires only for failures without a resolution.
	 */
	public interface OnConnectionStateChangeReciver {
		void onConnect();
		void onError();
	}

	public interface OnUserDataRecive {
		/** heightCM is -1 when Google Fit holds no height. */
		void onRecive(int heightCM);
	}

	/**
	 * Builds the client without connecting it; connectClient starts the connection. The callbacks
	 * keep the activity so that a resolution can be started on it.
	 */
	public void buildFitnessClient(final Activity activity) {
		mClient = new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle bundle) {
						Log.d(TAG, "onConnected");
						if (connectionStateChangeDelegate != null) {
							connectionStateChangeDelegate.onConnect();
						}
					}

					@Override
					public void onConnectionSuspended(int cause) {
						// Only logged; the delegate hears nothing and no reconnect is started
						// here.
						Log.d(TAG, "onConnectionSuspended " + cause);
					}
				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						Log.d(TAG, "onConnectionFailed " + result.getErrorCode());
						// Without a resolution the user cannot fix the failure, so the delegate's
						// onError is the only outcome.
						if (!result.hasResolution()) {
							if (connectionStateChangeDelegate != null) {
								connectionStateChangeDelegate.onError();
							}
							return;
						}
						// Only one consent screen at a time; the answer comes to onActivityResult.
						if (!authInProgress) {
							try {
								// The flag is set before the call, so if startResolutionForResult
								// throws it stays true, and later failures open nothing until
								// setAuthInProgress(false).
								authInProgress = true;
								result.startResolutionForResult(activity, REQUEST_OAUTH);
							} catch (IntentSender.SendIntentException e) {
								Log.d(TAG, "startResolutionForResult " + e);
							}
						}
					}
				})
				.build();
	}

	/**
	 * An already connected client reports onConnect at once, so a delegate set just before still
	 * hears of it.
	 */
	public void connectClient() {
		if (mClient.isConnected()) {
			if (connectionStateChangeDelegate != null) {
				connectionStateChangeDelegate.onConnect();
			}
		} else {
			mClient.connect();
		}
	}

	public void disconnectClient() {
		mClient.disconnect();
	}

	public void insertData(final Float weightKg, long date, Context context) {
		// A raw weight source under this app's package. One point is stamped at date in epoch
		// milliseconds, with the weight in kilograms, and the insert's result is only logged.
		DataSource dataSource = new DataSource.Builder()
				.setAppPackageName(context)
				.setDataType(DataType.TYPE_WEIGHT)
				.setType(DataSource.TYPE_RAW)
				.build();
		DataSet dataSet = DataSet.create(dataSource);
		DataPoint dataPoint = dataSet.createDataPoint().setTimestamp(date, TimeUnit.MILLISECONDS);
		dataPoint.getValue(Field.FIELD_WEIGHT).setFloat(weightKg);
		dataSet.add(dataPoint);
		Fitness.HistoryApi.insertData(mClient, dataSet).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				Log.d(TAG, "insertData " + weightKg + " success " + status.isSuccess());
			}
		});
	}

	/**
	 * Reads every height up to now and gives the latest one in whole centimetres (Google Fit keeps
	 * metres).
	 */
	public void readData(final OnUserDataRecive delegate) {
		DataReadRequest readRequest = new DataReadRequest.Builder()
				.read(DataType.TYPE_HEIGHT)
				.setTimeRange(1, System.currentTimeMillis(), TimeUnit.MILLISECONDS)
				.build();
		Fitness.HistoryApi.readData(mClient, readRequest).setResultCallback(new ResultCallback<DataReadResult>() {
			@Override
			public void onResult(DataReadResult result) {
				int heightCM = -1;
				// Starting at Long.MIN_VALUE lets the first point always win; with >= the last of
				// several points with equal timestamps wins.
				long latest = Long.MIN_VALUE;
				for (DataPoint dataPoint : result.getDataSet(DataType.TYPE_HEIGHT).getDataPoints()) {
					long time = dataPoint.getTimestamp(TimeUnit.MILLISECONDS);
					if (time >= latest) {
						latest = time;
						// Metres to whole centimetres: 1.8 m gives 180. With no points heightCM
						// stays -1.
						heightCM = Math.round(dataPoint.getValue(Field.FIELD_HEIGHT).asFloat() * 100);
					}
				}
				Log.d(TAG, "readData height " + heightCM);
				// Called on every result, so when Google Fit holds no height the delegate still
				// receives -1.
				delegate.onRecive(heightCM);
			}
		});
	}

	public void setAuthInProgress(boolean authInProgress) {
		// The owner clears the flag here once the consent screen has answered, so a later failure
		// can open it again.
		this.authInProgress = authInProgress;
	}

	public GoogleApiClient getGoogleApiClient() {
		return mClient;
	}

	public OnConnectionStateChangeReciver getConnectionStateChangeDelegate() {
		return connectionStateChangeDelegate;
	}

	public void setConnectionStateChangeDelegate(OnConnectionStateChangeReciver delegate) {
		connectionStateChangeDelegate = delegate;
	}
}

/*
 * Hosts the game: onCreate stacks a full-screen splash image over the GL surface view, then
 * creates the GameBridge, SoundManager and billing helper. Lifecycle calls and accelerometer
 * readings reach the engine through the surface view. Billing results land in state and mPurchase
 * through mPurchaseFinishedListener, for the bridge to report. The fields are package-visible so
 * the bridge, the renderer, AmazonHelper and the tests can reach them directly.
 */
package com.sysaria.android;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;
import com.sysaria.android.billing.PurchaseState;
import com.sysaria.android.billing.SkuItem;

import java.util.ArrayList;
import java.util.List;

public class Triniti2DActivity extends Activity implements SensorEventListener
{
	/**
	 * Filled by AmazonHelper with one SkuItem per product from each successful product response;
	 * nothing here clears it.
	 */
	public List<SkuItem> SkuInfo = new ArrayList<SkuItem>();
	String mInputType;
	/**
	 * Last billing result; the tests set it directly to see how each response code maps to a
	 * purchase status.
	 */
	PurchaseState state;
	IabHelper mHelper;
	Purchase mPurchase;
	RelativeLayout relativeLayout;
	ImageView splashView;
	TrinitiSurfaceView surfaceView;
	GameBridge bridge;
	SoundManager soundManager;

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			// Recorded for every result, success or failure, so the code and message always
			// describe the latest attempt.
			state = new PurchaseState(result.getResponse(), result.getMessage());
			// A failed result still replaces state but leaves the previous mPurchase untouched.
			if (result.isSuccess())
				mPurchase = purchase;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		relativeLayout = new RelativeLayout(this);
		surfaceView = new TrinitiSurfaceView(this);
		relativeLayout.addView(surfaceView);
		splashView = new ImageView(this);
		splashView.setImageResource(R.drawable.splash);
		splashView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Added after the surface view, so it sits on top at child index 1 and hides the GL output
		// until it is removed; MATCH_PARENT both ways with FIT_XY stretches the image over the
		// whole screen.
		relativeLayout.addView(splashView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(relativeLayout);
		// The renderer reads bridge and soundManager when the GL surface is created, so both are
		// set during onCreate.
		bridge = new GameBridge(this);
		soundManager = new SoundManager();
		mHelper = new IabHelper(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Both calls are needed: the first pauses the GLSurfaceView's render thread and the second
		// passes pause to the engine, which the tests see as one pause per onPause.
		surfaceView.onPause();
		surfaceView.pauseRendering();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		surfaceView.onResume();
		surfaceView.resumeRendering();
	}

	@Override
	protected void onDestroy()
	{
		// The renderer is destroyed before super.onDestroy, so destroy is the engine's last call
		// in the tests.
		surfaceView.destroyRenderer();
		super.onDestroy();
	}

	boolean isNetworkAvailable()
	{
		// getActiveNetworkInfo gives null when there is no active network, and that counts as
		// unavailable.
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	void enableAccelerometer()
	{
		// Nothing reaches onSensorChanged until this registers the activity; the tests trigger it
		// through dispatch code 13.
		SensorManager manager = (SensorManager) getSystemService(SENSOR_SERVICE);
		manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Sends the three axes as one comma-separated string using float toString, so readings of
		// 1.5, -2 and 9.8 arrive as 1.5,-2.0,9.8.
		surfaceView.forwardEvent("accelerometer", event.values[0] + "," + event.values[1] + "," + event.values[2]);
	}

	/**
	 * Accuracy changes are ignored; only readings are forwarded.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}

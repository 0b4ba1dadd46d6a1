/*
 * Robolectric tests of the activity as the engine sees it: Triniti2D calls appear as log lines
 * under its tag, and assertEngineGot compares them in order. The log is cleared after setup, so
 * only calls made by each test count. The tests cover the splash layout, touch mapping, lifecycle,
 * accelerometer, main-thread events, device queries through dispatch codes, and asset reads.
 */
package com.sysaria.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class Triniti2DActivityTest
{
	ActivityController<Triniti2DActivity> controller;
	Triniti2DActivity activity;

	@Before
	public void start()
	{
		// setup() creates, starts and resumes the activity; the controller is kept so later
		// lifecycle steps can be driven from it.
		controller = Robolectric.buildActivity(Triniti2DActivity.class).setup();
		activity = controller.get();
		ShadowLog.clear();
	}

	/**
	 * Puts a semicolon after each message and compares the result to the expected calls joined the
	 * same way, so order and count both matter; pause then resume must read pause;resume;.
	 */
	static void assertEngineGot(String... calls)
	{
		String got = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Triniti2D"))
			got += item.msg + ";";
		assertEquals(String.join(";", calls) + ";", got);
	}

	@Test
	public void startsWithTheGlViewUnderTheSplash()
	{
		assertSame(activity.relativeLayout, activity.surfaceView.getParent());
		assertSame(activity.relativeLayout, activity.splashView.getParent());
		// Index 1 means the splash was added after the surface view and draws over it.
		assertEquals(1, activity.relativeLayout.indexOfChild(activity.splashView));
		assertEquals(View.VISIBLE, activity.splashView.getVisibility());
		assertEquals(R.drawable.splash, shadowOf(activity.splashView.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void postRunnableRemovesTheSplash()
	{
		// Code 100 posts the splash removal to the main thread; after idling, the splash is
		// detached and INVISIBLE.
		activity.bridge.dispatch("100", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, activity.relativeLayout.indexOfChild(activity.splashView));
		assertEquals(View.INVISIBLE, activity.splashView.getVisibility());
	}

	@Test
	public void touchReachesTheEngineWithPointerDownMappedToDown()
	{
		MotionEvent.PointerProperties first = new MotionEvent.PointerProperties();
		first.id = 3;
		MotionEvent.PointerProperties second = new MotionEvent.PointerProperties();
		second.id = 7;
		MotionEvent.PointerCoords at1 = new MotionEvent.PointerCoords();
		at1.x = 10;
		at1.y = 20;
		MotionEvent.PointerCoords at2 = new MotionEvent.PointerCoords();
		at2.x = 30;
		at2.y = 40;
		// Pointer-down for the pointer at index 1, encoded in the action's index bits.
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		activity.surfaceView.onTouchEvent(MotionEvent.obtain(0, 0, pointerDown, 2,
			new MotionEvent.PointerProperties[]{first, second}, new MotionEvent.PointerCoords[]{at1, at2}, 0, 0, 1, 1, 0, 0, 0, 0));
		activity.surfaceView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 20, 0));
		// The engine gets the acting pointer's id 7 with action 0 for down and that pointer's own
		// coordinates, then id 0 with action 2 for the single-pointer move.
		assertEngineGot("touch 7 0 30 40", "touch 0 2 10 20");
	}

	@Test
	public void lifecycleReachesTheEngine()
	{
		// stop adds no engine call, so these five steps give four calls.
		controller.pause().resume().pause().stop().destroy();
		assertEngineGot("pause", "resume", "pause", "destroy");
	}

	@Test
	public void accelerometerReadingsGoToTheEngineOnceEnabled()
	{
		SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(manager).addSensor(sensor);
		// Code 13 registers the listener; events sent before it would not reach the engine.
		activity.bridge.dispatch("13", "");
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{1.5f, -2f, 9.8f}).build());
		// Floats print with Java's toString, so -2 arrives as -2.0.
		assertEngineGot("event accelerometer 1.5,-2.0,9.8");
	}

	@Test
	public void runOnMainThreadHandsTheEngineItsEvent()
	{
		// Code 18 posts the runnable and idling the main looper runs it; the empty parameter
		// leaves a trailing space in the log.
		activity.bridge.dispatch("18", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEngineGot("event runOnMainThread ");
	}

	/**
	 * The fr-rCA qualifier sets the locale, so code 28 answers the country CA and code 31 the
	 * language fr.
	 */
	@Test
	@Config(qualifiers = "fr-rCA")
	public void deviceQueriesAnswerFromTheDevice()
	{
		GameBridge bridge = activity.bridge;
		// Code 10 answers Android followed by the release, code 20 the build id, and code 22 the
		// version name, 1.0 here.
		assertEquals("Android" + Build.VERSION.RELEASE, bridge.dispatch("10", ""));
		assertEquals(Build.ID, bridge.dispatch("20", ""));
		assertEquals("1.0", bridge.dispatch("22", ""));
		assertEquals("CA", bridge.dispatch("28", ""));
		assertEquals("fr", bridge.dispatch("31", ""));

		// Code 19 answers 1 with an active connection and 0 once the active network is null.
		assertEquals("1", bridge.dispatch("19", ""));
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("0", bridge.dispatch("19", ""));

		// Reading phone state needs this permission granted before the device values below can be
		// read.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSimSerialNumber("8991101200003204510");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Code 21 builds a UUID from three device values: the hash of the Android id as the high
		// 64 bits, and as the low 64 bits the device id's hash shifted up 32 bits and OR'd with
		// the SIM serial's hash.
		UUID expected = new UUID("9774d56d682e549c".hashCode(), ((long) "356938035643809".hashCode() << 32) | "8991101200003204510".hashCode());
		assertEquals(expected.toString(), bridge.dispatch("21", ""));
	}

	@Test
	public void readAssetGivesTheBytesOrNull() throws Exception
	{
		byte[] expected = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/test/assets/sounds/laser.wav"));
		// readAsset returns the asset's bytes, identical to the file under src/test/assets, and
		// null for a missing asset.
		assertArrayEquals(expected, activity.bridge.readAsset("sounds/laser.wav"));
		assertNull(activity.bridge.readAsset("sounds/missing.wav"));
	}
}

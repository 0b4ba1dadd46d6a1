// Stand-in for the native Triniti2D engine, which is not part of this project: each call only logs what it got.
package com.sysaria.triniti;

import android.util.Log;

import com.sysaria.android.GameBridge;
import com.sysaria.android.SoundManager;

public class Triniti2D
{
	private static final String TAG = "Triniti2D";

	public static void init(GameBridge bridge, SoundManager soundManager)
	{
		Log.i(TAG, "init " + (bridge != null) + " " + (soundManager != null));
	}

	public static void resize(int width, int height)
	{
		Log.i(TAG, "resize " + width + " " + height);
	}

	public static void render()
	{
		Log.i(TAG, "render");
	}

	public static void touch(int pointerId, int action, int x, int y)
	{
		Log.i(TAG, "touch " + pointerId + " " + action + " " + x + " " + y);
	}

	public static void event(String name, String param)
	{
		Log.i(TAG, "event " + name + " " + param);
	}

	public static void pause()
	{
		Log.i(TAG, "pause");
	}

	public static void resume()
	{
		Log.i(TAG, "resume");
	}

	public static void destroy()
	{
		Log.i(TAG, "destroy");
	}
}

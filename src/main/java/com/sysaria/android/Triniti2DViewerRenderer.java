/*
 * Forwards GL callbacks, input and lifecycle to the static Triniti2D engine for the surface view.
 * The engine is initialised when the GL surface is created, resized on every size change and
 * rendered once per frame. The constructor casts the context to Triniti2DActivity, so any other
 * context fails there with a ClassCastException.
 */
package com.sysaria.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.sysaria.triniti.Triniti2D;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class Triniti2DViewerRenderer implements GLSurfaceView.Renderer
{
	private final Triniti2DActivity activity;

	Triniti2DViewerRenderer(Context context)
	{
		this.activity = (Triniti2DActivity) context;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Runs on the GL thread whenever a surface is created, which includes after the EGL
		// context is lost, and hands the engine the activity's bridge and sound manager.
		Triniti2D.init(activity.bridge, activity.soundManager);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		Triniti2D.resize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		Triniti2D.render();
	}

	void handleTouch(int pointerId, int action, int x, int y)
	{
		Triniti2D.touch(pointerId, action, x, y);
	}

	void handleEvent(String name, String param)
	{
		Triniti2D.event(name, param);
	}

	void pause()
	{
		Triniti2D.pause();
	}

	void resume()
	{
		Triniti2D.resume();
	}

	void destroy()
	{
		Triniti2D.destroy();
	}
}

/*
 * A GLSurfaceView that only passes the context to its superclass.
 */
package com.sysaria.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class TrinitiGLView extends GLSurfaceView
{
	public TrinitiGLView(Context context)
	{
		super(context);
	}
}

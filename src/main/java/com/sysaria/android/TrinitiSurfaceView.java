/*
 * A GL view that owns its renderer and forwards touches, named events, and pause, resume and
 * destroy calls straight to it.
 */
package com.sysaria.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class TrinitiSurfaceView extends TrinitiGLView implements SurfaceHolder.Callback
{
	private Triniti2DViewerRenderer renderer;
	
	public TrinitiSurfaceView(Context context)
	{
		super(context);
		
		renderer = new Triniti2DViewerRenderer(context);
		setRenderer(renderer);
	}	
	
	@SuppressLint("NewApi")
	public int getPointerIndex(MotionEvent event) {
		// Newer APIs expose the pointer index directly; older ones decode it from the action's
		// index bits, e.g. 0x0105 gives index 1.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) 
			return event.getActionIndex();
		return (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}
	
	public void forwardEvent(String name, String param){
		renderer.handleEvent(name, param);
	}
	
	public void resumeRendering(){
		renderer.resume();
	}
	
	public void pauseRendering(){
		renderer.pause();
	}
	
	public void destroyRenderer(){
		renderer.destroy();
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event){
		 	
		 	int action = event.getAction();
	        final int actionCode = action & MotionEvent.ACTION_MASK;
			// pointer down/up codes are mapped onto plain down/up
			if(actionCode>=MotionEvent.ACTION_POINTER_DOWN)
			  action = actionCode - MotionEvent.ACTION_POINTER_DOWN;
			
			// Only the acting pointer's id and coordinates are sent, truncated to ints; e.g.
			// action 0x0105 becomes action 0 with pointer index 1. Returning true consumes every
			// touch.
			renderer.handleTouch(event.getPointerId(getPointerIndex(event)), action,(int)event.getX(getPointerIndex(event)) , (int)event.getY(getPointerIndex(event)));

			return true;
	}
	

}

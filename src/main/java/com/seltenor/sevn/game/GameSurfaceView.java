/*
 * Android view that creates the game thread on its surface holder, reports its size to MainDisp's
 * static screen fields, and forwards touches to the thread's MainDisp in unscaled screen pixels.
 */
package com.seltenor.sevn.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import yc.MainDisp;

/**
 * The game's view: owns the game thread, tells MainDisp the screen size and hands it the
 * touches in screen pixels.
 */
public class GameSurfaceView extends SurfaceView {
	public GameThread gameThread;

	public GameSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The thread is only created here; it starts later through doStart or restoreState.
		gameThread = new GameThread(getHolder());
		setFocusable(true);
	}

	public GameThread getThread() {
		return gameThread;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		MainDisp.screenWidth = w;
		MainDisp.screenHeight = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MainDisp mc = gameThread.mc;
		// Only down, move, up and cancel reach the game, and extra pointers' own down and up are
		// ignored. A cancel ends the touch as a release, and returning true keeps the rest of the
		// gesture coming.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mc.pointerPressed(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			mc.pointerDragged(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mc.pointerReleased(event.getX(), event.getY());
			break;
		}
		return true;
	}
}

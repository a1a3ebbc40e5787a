/*
 * Game thread that runs MainDisp's loop. On each repaint it has MainDisp paint into an off-screen
 * bitmap at the design size, then stretches that bitmap over the surface. The constructor creates
 * the MainDisp and publishes it as MainMIDlet.disp. Pause, resume and running calls are passed on
 * as MainDisp's notify calls and its stop flag.
 */
package com.seltenor.sevn.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.SurfaceHolder;

import sevn.android.api.lcdui.Graphics;
import yc.MainDisp;
import yc.MainMIDlet;

/**
 * Runs MainDisp's loop. Each repaint paints one frame at the design size into a Bitmap and
 * draws it scaled onto the surface when the surface gives a canvas.
 */
public class GameThread extends Thread {
	public MainDisp mc;
	private final SurfaceHolder holder;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	Bitmap frame;
	private Graphics g;

	public GameThread(SurfaceHolder holder) {
		this.holder = holder;
		mc = new MainDisp();
		MainMIDlet.disp = mc;
	}

	@Override
	public void run() {
		mc.run();
	}

	public void doStart() {
		start();
	}

	/** The game keeps its own saves (RMSMg); a restored activity starts the game anew. */
	public void restoreState(Bundle savedState) {
		// A Thread can start only once, so only one of doStart and restoreState may be called.
		doStart();
	}

	public void saveState(Bundle outState) {
	}

	public void pause() {
		mc.hideNotify();
	}

	public void unpause() {
		mc.showNotify();
	}

	public void setRunning(boolean running) {
		// The flag is inverted: running false asks MainDisp's loop to stop.
		mc.bStopThread = !running;
	}

	public synchronized void repaint() {
		// Created on first use, so MainDisp.decWidth and decHeight must be set before the first
		// repaint.
		if (frame == null) {
			frame = Bitmap.createBitmap(MainDisp.decWidth, MainDisp.decHeight,
					Bitmap.Config.ARGB_8888);
			g = new Graphics(new Canvas(frame));
		}
		mc.paint(g);
		// lockCanvas gives null while the surface is not ready; the frame is then painted but not
		// shown. The bitmap is stretched to the whole canvas, so its aspect ratio is not kept.
		Canvas c = holder.lockCanvas();
		if (c != null) {
			try {
				c.drawBitmap(frame, null, new Rect(0, 0, c.getWidth(), c.getHeight()), paint);
			} finally {
				holder.unlockCanvasAndPost(c);
			}
		}
	}
}

/*
 * Base of the real-time game tests: each test resets the statics, builds GameActivity with
 * Robolectric and takes the MainDisp that its game thread runs. Tests then feed key and touch
 * events into the running thread and poll with until. The game thread is stopped after each test.
 */
package yc;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.seltenor.sevn.game.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Launches GameActivity as the program does and drives it in real time, as Play does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameRun {
	protected GameActivity activity;
	protected MainDisp disp;
	protected Games game;
	protected XPlayer p;

	interface Cond {
		boolean ok();
	}

	@Before
	public void launch() {
		// The statics hold the last test's menu, dialog, payment and save state, and they are
		// reset before the new activity reads them.
		MainDisp.nStatus = 0;
		GameActivity.isPayForLevel = false;
		Games.nSMSPaid = -1;
		MainDisp.lastSaveID = -1;
		// statics outlive the activity within a run
		GameUI.nDrawClass = -1;
		GameUI.nUILayer = 0;
		GameUI.nNextClass = -1;
		Dialog.getInstance(null).freeDialog();
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		disp = activity.gameSurfaceView.gameThread.mc;
	}

	@After
	public void stop() throws InterruptedException {
		disp.bStopThread = true;
		// Joining for up to 5 s keeps the old thread from running into the next test.
		activity.gameSurfaceView.gameThread.join(5000);
	}

	protected void until(String what, Cond c) throws InterruptedException {
		// until polls every 20 ms and fails with the condition's name after 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!c.ok()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Play.waitMs(20);
		}
	}

	protected void key(int code) throws InterruptedException {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		// Each press waits 60 ms while held and 150 ms after release, so the game thread sees both
		// edges and finishes the frame they cause.
		Play.waitMs(60);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		Play.waitMs(150);
	}

	protected void tap(int x, int y) throws InterruptedException {
		// The qualifiers make the view 800 x 480 at mdpi, so touch points match the design screen.
		activity.gameSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0,
				MotionEvent.ACTION_DOWN, x, y, 0));
		Play.waitMs(60);
		activity.gameSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0,
				MotionEvent.ACTION_UP, x, y, 0));
		Play.waitMs(150);
	}

	/** From launch to a new game's first map. */
	protected void newGame() throws InterruptedException {
		toMenu();
		// DPAD centre on the main menu picks its first entry, New game.
		key(23);
		until("play", () -> MainDisp.nStatus == disp.STRun);
		game = MainDisp.game;
		p = game.player;
	}

	/** From launch through the sound screen (volume 0) and the opening to the main menu. */
	protected void toMenu() throws InterruptedException {
		until("sound screen", () -> MainDisp.nStatus == disp.STMusic);
		key(23);
		until("main menu", () -> MainDisp.nStatus == MainDisp.STMenu);
	}
}

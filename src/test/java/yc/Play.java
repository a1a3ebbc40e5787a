/*
 * Runs the game under Robolectric from a script. play() builds GameActivity, splits the steps
 * property on ';' and passes each trimmed step to step(), which turns it into key events, touches,
 * dialog button clicks or a PNG of the current frame. Every step waits in real time through
 * waitMs(), which keeps running the main looper while the game thread draws on its own. After each
 * step, state() prints one line built from the game's static fields.
 */
package yc;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.seltenor.sevn.game.GameActivity;
import com.seltenor.sevn.game.GameThread;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command: launches GameActivity on an 800 x 480 landscape screen and plays the steps
 * of -Dsteps, separated by ';': wait MS, key CODE, hold CODE MS, tap X Y, ok, cancel, shot NAME.
 * One line is printed after each step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	/**
	 * Set once by play() and read by key(), touch() and frame(); the static state() does not use
	 * it.
	 */
	GameActivity activity;

	@Test
	public void play() throws Exception {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		int n = 0;
		// A missing property gives "", which splits to one empty step and so plays nothing; "key
		// 22;;wait 500;" plays two steps, numbered 1 and 2.
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.isEmpty())
				continue;
			step(step);
			System.out.println("step " + (++n) + " " + step + " | " + state());
		}
	}

	void step(String step) throws Exception {
		// Arguments are split on runs of whitespace. A missing argument throws
		// ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException, and either
		// ends the test.
		String[] p = step.split("\\s+");
		switch (p[0]) {
		case "wait":
			waitMs(Integer.parseInt(p[1]));
			break;
		case "key":
			key(Integer.parseInt(p[1]), 60);
			break;
		case "hold":
			key(Integer.parseInt(p[1]), Integer.parseInt(p[2]));
			break;
		case "tap":
			// A tap is DOWN, 60 ms, then UP at the same point, followed by 150 ms for the game to
			// react.
			touch(MotionEvent.ACTION_DOWN, Float.parseFloat(p[1]), Float.parseFloat(p[2]));
			waitMs(60);
			touch(MotionEvent.ACTION_UP, Float.parseFloat(p[1]), Float.parseFloat(p[2]));
			waitMs(150);
			break;
		case "ok":
		case "cancel":
			// Takes the most recent dialog Robolectric has seen, so the step only works when that
			// dialog is an AlertDialog.
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			d.getButton(p[0].equals("ok") ? AlertDialog.BUTTON_POSITIVE
					: AlertDialog.BUTTON_NEGATIVE).performClick();
			waitMs(150);
			break;
		case "shot":
			File f = new File("target/play/" + p[1] + ".png");
			// The file goes to target/play relative to the working directory; PNG output ignores
			// the quality argument.
			f.getParentFile().mkdirs();
			Bitmap copy = frame();
			try (FileOutputStream out = new FileOutputStream(f)) {
				copy.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			break;
		default:
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	/** Real time, with the main looper kept running. */
	static void waitMs(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// The loop runs at least once, so waitMs(0) still runs the looper once and sleeps 5 ms.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		} while (System.currentTimeMillis() < end);
	}

	void key(int code, int ms) throws InterruptedException {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		waitMs(ms);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		waitMs(150);
	}

	void touch(int action, float x, float y) {
		// Down time and event time are both now, and the event goes straight to the surface view
		// in its own pixels, which at mdpi match the 800 x 480 dp screen.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		activity.gameSurfaceView.dispatchTouchEvent(e);
		// The event is recycled right after dispatch, so the view must not keep it.
		e.recycle();
	}

	Bitmap frame() throws Exception {
		return frame(activity);
	}

	Bitmap frame(GameActivity activity) throws Exception {
		GameThread thread = activity.gameSurfaceView.gameThread;
		// Reads GameThread's non-public frame field by reflection.
		Field f = GameThread.class.getDeclaredField("frame");
		f.setAccessible(true);
		// Copying while holding the thread's monitor keeps the copy from interleaving with any
		// code that locks the same object. The immutable ARGB_8888 copy then stays fixed while
		// later frames are drawn.
		synchronized (thread) {
			return ((Bitmap) f.get(thread)).copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	static String state() {
		Games game = MainDisp.game;
		XPlayer p = game == null ? null : game.player;
		// Game text takes precedence; the Android dialog's message is used only when
		// Dialog.strInfo is null and that dialog is showing.
		String say = Dialog.strInfo == null ? null : String.join(" ", Dialog.strInfo);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		if (say == null && d != null && d.isShowing()) {
			TextView msg = d.findViewById(android.R.id.message);
			say = msg == null ? null : msg.getText().toString();
		}
		// A missing game or player prints '-' for each field, and newlines become spaces so each
		// step stays on one line.
		return "status=" + MainDisp.nStatus + " ui=" + GameUI.nDrawClass
				+ " map=" + (game == null ? "-" : "" + game.TollGate)
				+ " pos=" + (p == null ? "-" : p.nShortData[0] + "," + p.nShortData[1])
				+ " hp=" + (p == null ? "-" : p.nIntData[0] + "/" + p.nIntData[1])
				+ " mp=" + (p == null ? "-" : p.nShortData[4] + "/" + p.nShortData[6])
				+ " lv=" + (p == null ? "-" : "" + p.nShortData[25])
				+ " exp=" + (p == null ? "-" : p.nLevelExp[0] + "/" + p.nLevelExp[1])
				+ " money=" + (p == null ? "-" : "" + p.nMoney)
				+ " say=" + (say == null ? "-" : say.replace('\n', ' '));
	}
}

/*
 * Static holder of the single MainDisp shared by the game code, and quitApp, which stops the game
 * loop before posting the activity's finish to the Android UI thread.
 */
package yc;

import com.seltenor.sevn.game.GameActivity;

/**
 * The MIDlet of the port: holds the game's display and ends the application.
 */
public class MainMIDlet {
	public static MainDisp disp;
	public static boolean MoreGame = true;

	/** Ends the game loop and the activity. */
	public static void quitApp() {
		disp.bStopThread = true;
		final GameActivity activity = GameActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.finish();
			}
		});
	}
}

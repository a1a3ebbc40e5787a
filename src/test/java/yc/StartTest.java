/*
 * Plays the start-up and main menu screens with keys and taps. It checks disp (the game thread's
 * mc) through MainDisp.nStatus, the cursor nOffset and the sound fields. Tests start either from
 * launch or from toMenu() and read numbered statuses, which the waits name as 2 Option, 3 Help and
 * 4 About. Quit and Back are checked by the activity finishing and the game thread ending. One
 * test builds a second activity to read the settings stored at quit.
 */
package yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;

import com.seltenor.sevn.game.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Launch, sound screen, opening, main menu, Option, Help, About, More games, Quit, pause, Back. */
public class StartTest extends GameRun {

	@Test
	public void launchShowsLogo2ThenLogo3ThenTheSoundScreen() throws Exception {
		until("sound screen", () -> MainDisp.nStatus == disp.STMusic);
		assertEquals(100, disp.nLogoTime);
		// the logo left on show is logo3, the blue one
		assertEquals(Color.rgb(40, 60, 200), disp.bitmap.getPixel(10, 10));
	}

	@Test
	public void soundScreenVolumeStartsTheMusicAndSkipEndsTheOpening() throws Exception {
		until("sound screen", () -> MainDisp.nStatus == disp.STMusic);
		// Two rights and a left leave the cursor on 1, which OK turns into soundLevel 1.
		key(22);
		key(22);
		key(21);
		assertEquals(1, disp.nOffset);
		key(23);
		until("opening", () -> MainDisp.nStatus == disp.STAnimation);
		assertEquals(1, disp.soundLevel);
		assertTrue(GameActivity.isPlayMusic);
		// the menu track plays, silent here: no MediaPlayer under Robolectric
		assertEquals(400, disp.nplayer[0].getState());
		// A tap at the bottom right skips the opening.
		tap(760, 460);
		until("main menu", () -> MainDisp.nStatus == MainDisp.STMenu);
	}

	@Test
	public void mainMenuMovesByKeysAndTapsAndOpensHelpAndAbout() throws Exception {
		toMenu();
		key(22);
		key(22);
		assertEquals(2, disp.nOffset);
		key(21);
		// Two taps at x 520 leave the cursor on 3; the tap at x 400 then opens Help, status 3.
		tap(520, 440);
		tap(520, 440);
		assertEquals(3, disp.nOffset);
		tap(400, 440);
		until("help", () -> MainDisp.nStatus == 3);
		key(20);
		// a held arrow scrolls on every frame
		assertTrue(disp.nOffset >= 1);
		// A tap at the bottom right goes back to the menu with the cursor kept on 3.
		tap(780, 470);
		until("back in the menu", () -> MainDisp.nStatus == MainDisp.STMenu);
		assertEquals(3, disp.nOffset);
		key(22);
		// One right press moves the cursor to 4, and OK opens About, status 4.
		key(23);
		until("about", () -> MainDisp.nStatus == 4);
		key(23);
		until("back in the menu", () -> MainDisp.nStatus == MainDisp.STMenu);
		assertEquals(4, disp.nOffset);
	}

	@Test
	public void optionSetsVolumeAndAutoDrink() throws Exception {
		toMenu();
		key(22);
		key(22);
		key(23);
		until("option", () -> MainDisp.nStatus == 2);
		// In Option, two rights give soundLevel 2 with a player in nplayer[0]; two lefts give 0
		// and leave that player null.
		key(22);
		key(22);
		assertEquals(2, disp.soundLevel);
		assertNotNull(disp.nplayer[0]);
		key(21);
		key(21);
		assertEquals(0, disp.soundLevel);
		assertNull(disp.nplayer[0]);
		// Down, right, down, left sets AutoDrink[0] to 10 and AutoDrink[1] to 90.
		key(20);
		key(22);
		key(20);
		key(21);
		assertEquals(10, MainDisp.game.AutoDrink[0]);
		assertEquals(90, MainDisp.game.AutoDrink[1]);
		key(23);
		until("back in the menu", () -> MainDisp.nStatus == MainDisp.STMenu);
		assertEquals(2, disp.nOffset);
	}

	@Test
	public void moreGamesOpensTheMarketAndQuitEndsTheActivity() throws Exception {
		toMenu();
		// Two lefts from the menu reach entry 5, whose OK sends an ACTION_VIEW intent with a
		// market URI; Robolectric records the intent instead of starting anything.
		key(21);
		key(21);
		assertEquals(5, disp.nOffset);
		key(23);
		Play.waitMs(300);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getData().toString().startsWith("market://"));
		// One right press from 5 and OK quit: the activity finishes and the game thread ends
		// within the 3 s join.
		key(22);
		key(23);
		until("quit", () -> activity.isFinishing());
		activity.gameSurfaceView.gameThread.join(3000);
		assertFalse(activity.gameSurfaceView.gameThread.isAlive());
	}

	@Test
	public void settingsSavedAtQuitAreReadAtTheNextStart() throws Exception {
		until("sound screen", () -> MainDisp.nStatus == disp.STMusic);
		key(22);
		key(22);
		// Three rights set the volume cursor to 3, the value read back after the restart.
		key(22);
		key(23);
		until("main menu", () -> MainDisp.nStatus == MainDisp.STMenu);
		key(21);
		key(23);
		until("quit", () -> activity.isFinishing());
		activity.gameSurfaceView.gameThread.join(3000);
		// nStatus is static and outlives the first activity, so it is reset before the second
		// activity starts.
		MainDisp.nStatus = 0;
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// disp must be read again because the new activity has a new game thread.
		disp = activity.gameSurfaceView.gameThread.mc;
		until("sound screen", () -> MainDisp.nStatus == disp.STMusic);
		// run() shows the sound screen, then reads the settings into its cursor
		until("the stored volume", () -> disp.nOffset == 3);
	}

	@Test
	public void pauseShowsTapToContinueAndATapResumes() throws Exception {
		toMenu();
		// pause() sets STPause at once, and unpause() keeps it until a tap.
		activity.gameSurfaceView.getThread().pause();
		assertEquals(disp.STPause, MainDisp.nStatus);
		activity.gameSurfaceView.getThread().unpause();
		Play.waitMs(200);
		assertEquals(disp.STPause, MainDisp.nStatus);
		tap(400, 240);
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
	}

	@Test
	public void backAsksToQuitAndOkEndsTheGame() throws Exception {
		toMenu();
		// Key 4 opens the Android quit dialog; its OK finishes the activity and stops the game
		// thread.
		key(4);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Quit game?", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Play.waitMs(150);
		assertTrue(activity.isFinishing());
		assertFalse(activity.gameSurfaceView.gameThread.isAlive());
	}
}

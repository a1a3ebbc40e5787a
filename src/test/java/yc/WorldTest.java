/*
 * Checks the world of a new game: walking by held keys, the following view, map exits, the elder's
 * task, the minimap, flight, the rate button, guides and grid lookups. walk() holds a raw Android
 * key until the player has moved far enough. The tests then read player and game fields directly
 * while the game loop keeps running.
 */
package yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** New game, walking, exits, NPC triggers, minimap, flight and guides. */
public class WorldTest extends GameRun {
	/** Holds a key for the frames it takes to walk about px pixels. */
	void walk(int code, int px) throws Exception {
		// The key stays down until the loop below ends, so the game sees it held across many
		// frames.
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
		// Distance is measured on x + y, so one count serves every direction. From (140,420),
		// walk(22, 400) stops once the sum reaches 960.
		int from = p.nShortData[0] + p.nShortData[1];
		// A 15 s limit ends a walk that is blocked before reaching px. The loop also ends if
		// MainDisp.game.player is no longer p.
		long end = System.currentTimeMillis() + 15000;
		while (Math.abs(p.nShortData[0] + p.nShortData[1] - from) < px && game.TollGate == game.TollGate
				&& System.currentTimeMillis() < end && MainDisp.game.player == p)
			Play.waitMs(20);
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
		// The 200 ms after release lets the last movement and the view settle.
		Play.waitMs(200);
	}

	@Test
	public void newGameShowsTheFirstMapThePlayerTheHudAndTheTitleBanner() throws Exception {
		newGame();
		assertEquals(0, game.TollGate);
		assertEquals(140, p.nShortData[0]);
		assertEquals(420, p.nShortData[1]);
		assertEquals(0, game.showTitleName);
		assertEquals(1, game.nTitle[0]);
		assertNotNull(game.bufferMap);
		// the HUD's HP bar, red, from its start piece
		short[] np = disp.Fin_getFrame(null, disp.uiSTRole, 0, MainDisp.decHeight, 0, 0);
		Play.waitMs(200);
		// A fresh Play serves only to call frame(activity) on this test's activity; 0xffd02020 is
		// opaque red.
		assertEquals(0xffd02020, new Play().frame(activity).getPixel(np[0] + 40, np[1] + 3));
	}

	@Test
	public void arrowsWalkUntilBlockedAndTheViewFollows() throws Exception {
		newGame();
		walk(22, 400);
		assertTrue(p.nShortData[0] >= 540);
		// The view keeps the player centred, so nWorkData[0] is x minus half of decWidth. For
		// example, x 540 with a decWidth of 800 gives 140.
		assertEquals(p.nShortData[0] - MainDisp.decWidth / 2, game.nWorkData[0]);
		walk(21, 1000);
		// the border of trees stops the player at its edge: cell 0 ends at 40, half the box is 12
		assertEquals(52, p.nShortData[0]);
		// At the left end the view stops at 0, where 52 - decWidth / 2 would be below 0.
		assertEquals(0, game.nWorkData[0]);
		walk(56, 20);
		// A 20-unit walk with code 56 raises y above 420.
		assertTrue(p.nShortData[1] > 420);
	}

	@Test
	public void theExitLeadsToTheVillageWhereTheElderGivesATask() throws Exception {
		newGame();
		// Placed just short of the map's right exit; 60 px right crosses it into map 1 at (60,
		// 620).
		p.moveTo(1180, 420);
		walk(22, 60);
		assertEquals(1, game.TollGate);
		assertEquals(60, p.nShortData[0]);
		assertEquals(620, p.nShortData[1]);
		assertEquals(1, game.nTitle[1]);
		// before the elder, facing up
		p.moveTo(340, 340);
		// A 10-unit walk up turns the player towards the elder so that OK talks to him.
		walk(19, 10);
		key(23);
		until("talk", () -> Dialog.strInfo != null);
		assertTrue(String.join(" ", Dialog.strInfo).startsWith("Elder: Welcome"));
		assertEquals(1, game.nGameTask[0][0]);
		// Talking starts task 0 (nGameTask[0][0] is 1) and sets nArrayGoods[53][2] to 1.
		assertEquals(1, p.nArrayGoods[53][2]);
		assertEquals(4, game.getSetStatus(0, 0, false));
		// five slimes later the task is done: its reward, flight and the fairy open
		game.nGameTask[0][4] = 5;
		int money = p.nMoney;
		// Talking again completes the task: nGameTask[0][0] becomes 2, money rises by 500,
		// TryFlyTime becomes 3 and petZhaohuan is set.
		key(23);
		until("the reward", () -> game.nGameTask[0][0] == 2);
		assertEquals(money + 500, p.nMoney);
		assertEquals(3, p.TryFlyTime);
		assertTrue(p.petZhaohuan);
	}

	@Test
	public void poundCyclesTheMinimapAndZeroFliesOnceFlightIsOpen() throws Exception {
		newGame();
		assertNotNull(game.miniMapBuffer1);
		// Each press steps the minimap: the first sets size 1 and builds the second buffer, the
		// second frees both buffers, and the third returns to size 0.
		key(35);
		assertEquals(1, game.miniMapSize);
		assertNotNull(game.miniMapBuffer2);
		key(35);
		assertNull(game.miniMapBuffer1);
		assertNull(game.miniMapBuffer2);
		key(35);
		assertEquals(0, game.miniMapSize);
		key(48);
		// With TryFlyTime 0 the press only shows this message; with 3 it starts flight and uses
		// one.
		assertEquals("Flight plot not available yet", Dialog.strInfo[0]);
		assertFalse(GamesData.FlyCrossMap);
		p.TryFlyTime = 3;
		key(48);
		assertTrue(GamesData.FlyCrossMap);
		assertEquals(2, p.TryFlyTime);
		// flying crosses the trees of the border
		walk(21, 200);
		assertTrue(p.nShortData[0] < 40);
		// Beyond the border at x under 40, the press leaves FlyCrossMap set; after 100 px right,
		// the same press clears it.
		key(48);
		assertTrue(GamesData.FlyCrossMap);
		walk(22, 100);
		key(48);
		assertFalse(GamesData.FlyCrossMap);
	}

	@Test
	public void theHudsRateButtonAsksToRateAndOkOpensTheMarketAndGivesTheGoldOnce() throws Exception {
		newGame();
		// The HUD's rate button is at (670, 26). Cancel grants nothing and leaves hasRated false.
		tap(670, 26);
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog
				.getLatestDialog();
		assertTrue(d.isShowing());
		d.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		Play.waitMs(150);
		assertEquals(0, p.nMoney);
		assertFalse(com.seltenor.sevn.game.GameActivity.hasRated);
		tap(670, 26);
		d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// OK grants 30000, starts the market intent and stores hasRated in the "data" preferences.
		until("the gold", () -> p.nMoney == 30000);
		assertEquals("market://details?id=com.ycgame.vampireen", org.robolectric.Shadows
				.shadowOf(activity).getNextStartedActivity().getData().toString());
		assertTrue(activity.getSharedPreferences("data", 0).getBoolean("hasRated", false));
		// the button is gone: a tap there asks no more, and gives nothing more
		tap(670, 26);
		Play.waitMs(200);
		// The same dialog object is still the latest, which shows the third tap opened no dialog.
		assertSame(d, org.robolectric.shadows.ShadowDialog.getLatestDialog());
		assertEquals(30000, p.nMoney);
	}

	@Test
	public void aGuideStartsOnceItsLessonIsAtHandAndPlaysItsStepsOnItsScreen() throws Exception {
		newGame();
		// 100 exp brings up the status guide on its own, and its first step opens the menu on
		// nDrawClass 0.
		p.addExp(100, false);
		until("the status guide", () -> p.StatusGuide);
		until("its first step opens the menu", () -> game.getSetStatus(0, 0, false) == 6);
		assertEquals("Enter status menu", Dialog.strInfo[0]);
		assertEquals(0, GameUI.nDrawClass);
		until("the guide ends", () -> !p.StatusGuide);
		// nGuide[0] set to 1 records the finished guide; the skill guide then opens on nDrawClass
		// 2.
		assertEquals(1, game.nGuide[0]);
		// then the skill points' guide, on the Skill screen
		until("the skill guide opens the menu",
				() -> p.SkillGuide && game.getSetStatus(0, 0, false) == 6);
		assertEquals("Enter skill menu", Dialog.strInfo[0]);
		assertEquals(2, GameUI.nDrawClass);
	}

	@Test
	public void gridPassabilityAndTriggersFollowTheMap() throws Exception {
		newGame();
		short[] pos = new short[2];
		// Cells are 40 px and a cell's point is its centre: column 3 gives 3 * 40 + 20 = 140, and
		// row 10 gives 420.
		game.gridToPos(3, 10, pos);
		assertEquals(140, pos[0]);
		assertEquals(420, pos[1]);
		// posToGrid divides by the cell size, so 159 / 40 = 3 and 401 / 40 = 10 for any point
		// inside the cell.
		short[] cell = game.posToGrid(159, 401, null, false);
		assertEquals(3, cell[0]);
		assertEquals(10, cell[1]);
		// passAble returns null on free ground, the mover itself when a tile or the map edge
		// blocks, and otherwise the object in the way.
		assertNull(game.passAble(140, 420, 24, 24, p, true, null, 3));
		// a tree cell, and the map's edge, block with the mover itself
		assertSame(p, game.passAble(20, 420, 24, 24, p, true, null, 3));
		assertSame(p, game.passAble(1275, 420, 24, 24, p, true, null, 3));
		XObj exit = game.passAble(1260, 420, 24, 24, p, true, null, 3);
		// The exit answers runTrigger(4, 0) but not runTrigger(7, 0); the slime, with nByteData[2]
		// at 1, does not answer runTrigger(4, 0).
		assertTrue(exit.runTrigger(4, 0));
		assertFalse(exit.runTrigger(7, 0));
		XObj slime = game.passAble(340, 260, 24, 24, p, true, null, 3);
		assertEquals(1, slime.nByteData[2]);
		assertFalse(slime.runTrigger(4, 0));
	}
}

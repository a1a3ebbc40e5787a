/*
 * Drives saving and loading through the real menus with keys and taps, then checks player values
 * and the "rms" SharedPreferences record. The helpers build on each other: system() opens the game
 * menu on System and picks an entry, slot() works the slot screen, save() combines the two and
 * waits for the record, and record() reads the stored Base64 string. Tests set values, save, spoil
 * the values and load, then expect the saved values on a new player object.
 */
package yc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.junit.Test;

/** The slot screen, save and load from System and the main menu, the quick save, the rules. */
public class SaveTest extends GameRun {
	/**
	 * Opens the game menu on System (the menu opens on the screen last shown), enters its list and
	 * picks entry n (0 save, 1 load, 4 main menu).
	 */
	void system(int n) throws Exception {
		// 6 means the menu is open. Setting nDrawClass to 8 before the tap makes the menu open on
		// System.
		if (game.getSetStatus(0, 0, false) != 6) {
			GameUI.nDrawClass = 8;
			tap(780, 20);
			until("the menu", () -> game.getSetStatus(0, 0, false) == 6);
			Play.waitMs(200);
		}
		assertEquals(8, GameUI.nDrawClass);
		// With nUILayer 0 the list is not yet entered, and one down press enters it.
		if (GameUI.nUILayer == 0)
			key(20);
		// The loop is capped at five presses so it cannot run on if the cursor never reaches n.
		for (int i = 0; i < 5 && game.menu().nGoodsSelY != n; i++)
			key(20);
		key(23);
	}

	/** On the slot screen: down to slot n, OK, and OK again to confirm when asked. */
	void slot(int n, boolean confirm) throws Exception {
		until("the slots", () -> MainDisp.nStatus == disp.STRms);
		// Assumes the cursor starts on slot 0, so slot(2, …) presses down twice.
		for (int i = 0; i < n; i++)
			key(20);
		key(23);
		if (confirm)
			key(23);
	}

	String say() {
		String[] s = Dialog.strInfo;
		return s == null ? "" : String.join(" ", s);
	}

	String record(int slot) {
		// Returns null until that slot has been written; records are keyed save0, save1 and so on.
		return activity.getSharedPreferences("rms", Context.MODE_PRIVATE).getString("save" + slot,
				null);
	}

	/** Saves in slot n from System and checks the game is back on the menu with the slot kept. */
	void save(int n) throws Exception {
		system(0);
		slot(n, true);
		// Waits both for the return to STRun and for a written record in slot n.
		until("saved", () -> MainDisp.nStatus == disp.STRun && record(n) != null);
		// lastSaveID now names this slot, and the quick save writes to it.
		assertEquals(n, MainDisp.lastSaveID);
	}

	@Test
	public void savedInPlayLoadsFromTheMainMenu() throws Exception {
		newGame();
		// Values set before the save must come back after the load; values set after it must not.
		p.nMoney = 800;
		p.moveTo(300, 420);
		save(1);
		p.nMoney = 5;
		p.moveTo(500, 420);
		system(4);
		until("main menu", () -> MainDisp.nStatus == MainDisp.STMenu);
		key(22);
		key(23);
		until("the slots", () -> MainDisp.nStatus == disp.STRms);
		// a tap picks slot 2, a second tap on it loads
		tap(400, 220);
		tap(400, 220);
		until("play", () -> MainDisp.nStatus == disp.STRun && game.player != null);
		// A load builds a new XPlayer, so p still holds the spoilt values.
		assertNotSame(p, game.player);
		assertEquals(0, game.TollGate);
		assertEquals(800, game.player.nMoney);
		assertEquals(300, game.player.nShortData[0]);
		assertEquals(420, game.player.nShortData[1]);
		assertEquals(4, game.getSetStatus(0, 0, false));
	}

	@Test
	public void loadFromSystemBringsBackTheSavedPlace() throws Exception {
		newGame();
		p.nMoney = 500;
		p.moveTo(260, 420);
		save(0);
		p.nMoney = 1;
		p.moveTo(600, 420);
		system(1);
		slot(0, false);
		until("play", () -> game.player != p && game.getSetStatus(0, 0, false) == 4);
		assertEquals(disp.STRun, MainDisp.nStatus);
		assertEquals(500, game.player.nMoney);
		assertEquals(260, game.player.nShortData[0]);
		assertEquals(-1, GameUI.nDrawClass);
	}

	@Test
	public void quickSaveNeedsAFirstSaveThenWritesThatSlot() throws Exception {
		newGame();
		// Before any save there is no slot for the quick save, so it fails and slot 2 stays empty.
		key(123);
		assertTrue(say().startsWith("Quick save failed"));
		assertNull(record(2));
		save(2);
		// Back on System closes the menu
		short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, 400, 240, 8, 1);
		// Taps 40 px up and left of the point Fin_getFrame gives for the System screen.
		tap(np[0] - 40, np[1] - 40);
		until("play", () -> game.getSetStatus(0, 0, false) == 4);
		p.nMoney = 4321;
		// lastSaveID is 2 after save(2), so this quick save writes slot 2, which the load below
		// reads.
		key(123);
		assertEquals("save success", say());
		p.nMoney = 0;
		system(1);
		slot(2, false);
		until("loaded", () -> game.player != p);
		assertEquals(4321, game.player.nMoney);
	}

	@Test
	public void anEmptySlotOffersANewGameFromTheMenuAndNothingInPlay() throws Exception {
		toMenu();
		key(22);
		key(23);
		slot(0, false);
		// asked first: still on the slots
		assertEquals(disp.STRms, MainDisp.nStatus);
		// A second OK accepts the offer and starts a fresh game on map 0.
		key(23);
		until("new game", () -> MainDisp.nStatus == disp.STRun);
		game = MainDisp.game;
		assertEquals(0, game.TollGate);
		system(1);
		slot(1, false);
		assertEquals("empty slot", say());
		assertEquals(disp.STRms, MainDisp.nStatus);
		tap(780, 470);
		until("back", () -> MainDisp.nStatus == disp.STRun);
		// Reading slot 1 directly shows that nothing was written there.
		assertFalse(new RMSMg(game).loadGame(1));
	}

	/** With the game loop stopped, the state is set, saved, spoilt and read back. */
	@Test
	public void aSaveReadsBackFieldForField() throws Exception {
		newGame();
		// stop() keeps the game loop from changing values between these writes and the save.
		stop();
		p.nMoney = 12345;
		p.moveTo(220, 380);
		p.setAction(1, 1, 0);
		p.addExp(250, true);
		// Adds one 11-entry goods row, so nGoods has exactly one element to count after the load.
		p.nGoods.addElement(new short[] { 1, 0, 1, 1, 0, 0, 0, 0, 3, 0, 0 });
		p.nFurnishment[1][0] = 2;
		p.nShortcut[2] = 3;
		p.nSkill[3][1] = 2;
		p.petZhaohuan = true;
		p.TryFlyTime = 0;
		game.pet.nShortData[7] = 9;
		game.pet.moveTo(220, 380);
		game.nGameTask[0][0] = 1;
		game.TitlePoint = 30;
		game.nNPCStatus[1][2] = 0;
		game.AutoDrink[0] = 40;
		RMSMg rms = new RMSMg(game);
		// saved keeps the first record for the byte comparison at the end.
		assertTrue(rms.saveGame(0));
		String saved = record(0);

		p.nMoney = 0;
		p.moveTo(600, 420);
		game.nGameTask[0][0] = 0;
		game.nNPCStatus[1][2] = 1;
		assertTrue(rms.loadGame(0));
		XPlayer q = game.player;
		assertNotSame(p, q);
		assertEquals(12345, q.nMoney);
		assertEquals(220, q.nShortData[0]);
		assertEquals(380, q.nShortData[1]);
		assertEquals(p.nShortData[25], q.nShortData[25]);
		assertArrayEquals(p.nLevelExp, q.nLevelExp);
		assertEquals(1, q.nGoods.size());
		assertEquals(2, q.nFurnishment[1][0]);
		assertEquals(1, game.nGameTask[0][0]);
		assertEquals(0, game.nNPCStatus[1][2]);
		// every field: saved again, the record is the same but for its time (bytes 6 to 13)
		assertTrue(rms.saveGame(1));
		byte[] a = Base64.decode(saved, Base64.NO_WRAP);
		byte[] b = Base64.decode(record(1), Base64.NO_WRAP);
		// Indices 6 to 13, eight bytes, are zeroed in both arrays. Any field the load dropped or
		// changed would then make the second record differ elsewhere.
		for (int i = 6; i < 14; i++)
			a[i] = b[i] = 0;
		assertArrayEquals(a, b);
	}

	@Test
	public void savingIsRefusedOnTheListedMaps() throws Exception {
		newGame();
		stop();
		// With lastSaveID set, the quick save would otherwise have a slot to write.
		MainDisp.lastSaveID = 0;
		int[] refused = { 7, 17, 33, 34, 38, 50, 51, 58, 67 };
		for (int i = 0; i < refused.length; i++) {
			game.TollGate = refused[i];
			// Cleared before each attempt so the message checked belongs to that attempt.
			Dialog.strInfo = null;
			disp.doSelect(disp.MNewGame, 1);
			assertEquals(disp.STRun, MainDisp.nStatus);
			assertEquals("cannot save", say());
			Dialog.strInfo = null;
			p.doKey(123, false, 0);
			assertEquals("cannot save", say());
		}
		assertNull(record(0));
		game.TollGate = 0;
		// On map 0 the same call reaches the slot screen, which shows the refusal comes from
		// TollGate.
		disp.doSelect(disp.MNewGame, 1);
		assertEquals(disp.STRms, MainDisp.nStatus);
	}
}

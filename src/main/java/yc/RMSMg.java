/*
 * Saves and loads the game through the activity's SharedPreferences file "rms". Each record is
 * built with a DataOutputStream, stored as a Base64 string under "setting" or "save0" to "save2",
 * and read back with a DataInputStream in exactly the same field order. saveGame and loadGame must
 * stay in step field for field, so any added field goes into both at the same place. The slot
 * screen (runkey, select, draw) keeps a selection, a pending question and a result that the caller
 * reads through getResult once PressKey is set. Slot lines are cached in strSlot until a save
 * clears them.
 */
package yc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.seltenor.sevn.game.GameActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import sevn.android.api.lcdui.Graphics;

// The saves: the settings record and the save slots, kept in the activity's SharedPreferences
// "rms" as the stand-in for the J2ME RecordStore.
public class RMSMg {
	private static final String SETTING = "setting";

	private Games game;

	public RMSMg(Games game) {
		this.game = game;
	}

	/**
	 * Returns null when there is no activity yet; every caller checks for that and then does
	 * nothing or fails.
	 */
	private SharedPreferences store() {
		GameActivity activity = GameActivity.getInstance();
		return activity == null ? null : activity.getSharedPreferences("rms", Context.MODE_PRIVATE);
	}

	/** Creates the settings record, with the current values, when the device has none yet. */
	void Fin_init() {
		SharedPreferences sp = store();
		// Writes only when the key is missing, so an existing record is never overwritten at
		// start-up.
		if (sp != null && !sp.contains(SETTING))
			saveSetting();
	}

	/**
	 * One record, Base64 in the store: volume (byte), revive count and last save slot (int), then
	 * nSMSData, nSMSEver and nSMSSendNum as MainDisp.writeData writes byte arrays.
	 */
	void saveSetting() {
		SharedPreferences sp = store();
		if (sp == null)
			return;
		MainDisp disp = game.disp;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The field order here must match loadSetting's reads exactly.
			out.writeByte(disp.soundLevel);
			out.writeInt(disp.revive);
			out.writeInt(MainDisp.lastSaveID);
			disp.writeData(out, disp.nSMSData, MainDisp.DT_BYTE);
			disp.writeData(out, disp.nSMSEver, MainDisp.DT_BYTE);
			disp.writeData(out, disp.nSMSSendNum, MainDisp.DT_BYTE);
			out.close();
			// NO_WRAP keeps the Base64 on one line; commit writes the change before returning.
			sp.edit().putString(SETTING, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Reads the record back; with none stored, or a damaged one, the defaults stay. */
	void loadSetting() {
		SharedPreferences sp = store();
		String record = sp == null ? null : sp.getString(SETTING, null);
		if (record == null)
			return;
		MainDisp disp = game.disp;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.decode(
					record, Base64.NO_WRAP)));
			// All fields are read before any is applied, so a record that ends early throws before
			// the display changes.
			byte level = in.readByte();
			int revive = in.readInt();
			int saveID = in.readInt();
			byte[] data = (byte[]) disp.loadData(in, 0, MainDisp.DT_BYTE);
			byte[] ever = (byte[]) disp.loadData(in, 0, MainDisp.DT_BYTE);
			byte[] sendNum = (byte[]) disp.loadData(in, 0, MainDisp.DT_BYTE);
			in.close();
			// The volume is clamped to 0 to 4: a stored 7 becomes 4, and -1 becomes 0.
			disp.soundLevel = (byte) Math.max(0, Math.min(4, level));
			disp.revive = revive;
			MainDisp.lastSaveID = saveID;
			// The arrays are copied into the existing ones, never replaced, so a stored array of
			// another length neither grows nor shrinks them.
			copy(data, disp.nSMSData);
			copy(ever, disp.nSMSEver);
			copy(sendNum, disp.nSMSSendNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void copy(byte[] from, byte[] to) {
		// A null source leaves the target untouched, and any excess on either side is ignored: 5
		// stored bytes into 8 fill only the first 5.
		if (from != null)
			System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
	}

	/** The slot screen: 3 slots, each a record "save" + slot in the store. */
	static final int SLOTS = 3;
	/**
	 * Both draw and runkey's touch test read these, so the boxes and their touch areas move
	 * together: slot index 1 spans y 180 to 260.
	 */
	private static final int BOX_X = 150, BOX_Y = 80, BOX_W = 500, BOX_H = 80, BOX_STEP = 100;

	/**
	 * The selected slot, from 0 to SLOTS - 1.
	 */
	private int nSel;
	// true while the screen asks to confirm: a save, or a new game for an empty slot
	private boolean bAsk;
	/**
	 * Set only by select, to 1 or 2; nothing in this class sets it back to 0.
	 */
	private byte nResult;
	// what each slot shows; null for an empty slot
	private String[] strSlot;

	/**
	 * Up and down pick a slot, OK acts on it, Back leaves (or drops the question). Saving asks
	 * first; loading an empty slot from the main menu offers a new game (result 2); loading a
	 * saved one reads it into the game (result 1). A tap picks a slot, a tap on the picked one
	 * acts; the bottom corners are OK and Back.
	 */
	void runkey(boolean bSave, int nKey, int nPoint) {
		MainDisp disp = game.disp;
		if (nPoint != 0) {
			int px = nPoint >> 16;
			int py = nPoint & 0xFFFF;
			// one tap, one action: the point is dropped at once, as a held finger would repeat it
			disp.clearPointer();
			disp.ClearPointerRect();
			// Only the two corner areas are registered, and for any other point the code then
			// falls through to the slot test.
			disp.setPointerRect(0, 0, MainDisp.decHeight - 50, 100, 50, MainDisp.KEY_SOFTKEY1);
			disp.setPointerRect(1, MainDisp.decWidth - 100, MainDisp.decHeight - 50, 100, 50,
					MainDisp.KEY_SOFTKEY2);
			nKey = disp.PointerArea(px, py);
			// While a question is open, taps outside the corners do nothing. A tap on the selected
			// slot acts as OK, a tap on another slot only selects it, and -1 means no slot was
			// hit.
			if (nKey == 0 && !bAsk) {
				int nc = disp.getPointerNum(px, py, SLOTS, 1, BOX_X, BOX_Y, BOX_W, BOX_STEP, 0, 0);
				if (nc == nSel)
					nKey = MainDisp.KEY_NUM5;
				else if (nc != -1)
					nSel = nc;
			}
		}
		if (nKey == 0)
			return;
		// Direction keys move the selection only while no question is open, so the slot being
		// asked about cannot change under it.
		if (!bAsk)
			nSel = MainDisp.runLRUD(nSel, SLOTS, nKey, 6);
		switch (nKey) {
		case MainDisp.KEY_CLEAR:
		case MainDisp.KEY_SOFTKEY2:
			// Back first dismisses an open question; only when there is none does it set PressKey,
			// which lets the caller leave the screen.
			if (bAsk)
				bAsk = false;
			else
				disp.PressKey = true;
			break;
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_SOFTKEY3:
		case MainDisp.KEY_NUM5:
			select(bSave);
			break;
		}
		disp.clearKey();
		disp.clearPointer();
	}

	private void select(boolean bSave) {
		MainDisp disp = game.disp;
		Dialog dialog = Dialog.getInstance(game);
		if (bSave) {
			// The first OK only raises the question; the second one saves.
			if (!bAsk) {
				bAsk = true;
				return;
			}
			bAsk = false;
			if (saveGame(nSel)) {
				// The settings record is saved too, since it holds lastSaveID, which saveGame has
				// just changed.
				saveSetting();
				dialog.alert("save success", null, 2);
			} else
				dialog.alert("save failure", null, 2);
			disp.PressKey = true;
			return;
		}
		// For an empty slot reached other than from the main menu, only an alert is shown. From
		// the menu, the first OK asks, and the second sets result 2.
		if (slots()[nSel] == null) {
			if (disp.nOldStatus != MainDisp.STMenu)
				dialog.alert("empty slot", null, 2);
			else if (!bAsk)
				bAsk = true;
			else {
				bAsk = false;
				nResult = 2;
				disp.PressKey = true;
			}
			return;
		}
		// A failed load leaves the screen open with an alert, and nResult keeps its value.
		if (loadGame(nSel)) {
			nResult = 1;
			disp.PressKey = true;
		} else
			dialog.alert("load failure", null, 2);
	}

	void draw(Graphics g) {
		MainDisp disp = game.disp;
		int w = MainDisp.decWidth, h = MainDisp.decHeight;
		disp.drawFrame(g, 0, 0, w, h, 1248525, 24, 24, 1, 5, 0);
		MainDisp.draw5DString(disp.RmsSave ? "Save" : "Load", w / 2, 30, g, 0xffffff, 0,
				Graphics.HCENTER | Graphics.TOP);
		String[] str = slots();
		// dd cycles through 1, 2, 3, changing every two timer ticks (ticks 0 and 1 give 1, ticks 2
		// and 3 give 2), so the side arrows move outward by a pixel at a time.
		int dd = (disp.nTimer / 2) % 3 + 1;
		for (int i = 0; i < SLOTS; i++) {
			int y = BOX_Y + i * BOX_STEP;
			disp.drawFrame(g, BOX_X, y, BOX_W, BOX_H, 0, 24, 24, 1, 7, -1);
			int color = i == nSel ? 0xffff00 : 0xffffff;
			MainDisp.drawDString("Slot " + (i + 1), BOX_X + 20, y + 12, g, color, 0);
			MainDisp.drawDString(str[i] == null ? "Empty" : str[i], BOX_X + 20, y + 16
					+ disp.nLineH, g, color, 0);
			if (i == nSel) {
				disp.drawUI(g, disp.uiMenu, BOX_X - 20 - dd, y + BOX_H / 2, 4, 0, null);
				disp.drawUI(g, disp.uiMenu, BOX_X + BOX_W + 20 + dd, y + BOX_H / 2, 4, 1, null);
			}
		}
		if (bAsk) {
			String ask = disp.RmsSave ? "Save in slot " + (nSel + 1) + "?"
					: "Empty slot. Start a new game?";
			// The question box is 80 pixels wider than its text, 40 on each side, and is centred
			// on the screen.
			int bw = disp.font.stringWidth(ask) + 80;
			disp.drawFrame(g, (w - bw) / 2, h / 2 - 40, bw, 80, 1248525, 24, 24, 1, 5, 0);
			MainDisp.drawDString(ask, (w - disp.font.stringWidth(ask)) / 2, h / 2
					- disp.font.getHeight() / 2, g, 0xffffff, 0);
		}
		GameUI.drawCommand(g, "OK", "Back", 10, h - 4, 0xffffff);
	}

	/** 1 a game was loaded, 2 a new game is to start, 0 neither. */
	byte getResult() {
		return nResult;
	}

	/** Each slot's line: map name, level and the time of the save; null for an empty one. */
	private String[] slots() {
		// Built once and then kept; saveGame clears the cache so that the next draw reads the new
		// header.
		if (strSlot != null)
			return strSlot;
		strSlot = new String[SLOTS];
		MainDisp disp = game.disp;
		for (int i = 0; i < SLOTS; i++) {
			try {
				// Only the header is read: map index, level and time, the first three fields
				// saveGame writes.
				DataInputStream in = open(i);
				if (in == null)
					continue;
				String map = disp.getSubString(disp.strGameData[MainDisp.IDS_MAP], in.readInt());
				short level = in.readShort();
				Calendar c = Calendar.getInstance();
				c.setTime(new Date(in.readLong()));
				strSlot[i] = map + "   Lv " + level + "   " + c.get(Calendar.YEAR) + "-"
						+ two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH))
						+ " " + two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strSlot;
	}

	private static String two(int n) {
		// Pads a value to two digits: 7 gives "07".
		return n < 10 ? "0" + n : "" + n;
	}

	/** The record of a slot, or null when there is none. */
	private DataInputStream open(int id) {
		SharedPreferences sp = store();
		String record = sp == null ? null : sp.getString("save" + id, null);
		return record == null ? null : new DataInputStream(new ByteArrayInputStream(Base64
				.decode(record, Base64.NO_WRAP)));
	}

	/**
	 * Writes the game into slot id: a header (map, level, time), then the player's place and data,
	 * goods, skills, the fairy, tasks, titles, the state of every map's items and the options.
	 * The slot becomes the quick save's (lastSaveID).
	 */
	boolean saveGame(int id) {
		SharedPreferences sp = store();
		XPlayer p = game.player;
		// Refused when there is no store or no player, or when the slot is outside 0 to 2.
		if (sp == null || p == null || id < 0 || id >= SLOTS)
			return false;
		MainDisp disp = game.disp;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The header fields come first because slots() reads only these three.
			out.writeInt(game.TollGate);
			out.writeShort(p.nShortData[25]);
			out.writeLong(System.currentTimeMillis());
			disp.writeData(out, p.nByteData, MainDisp.DT_BYTE);
			disp.writeData(out, p.nShortData, MainDisp.DT_SHORT);
			disp.writeData(out, p.nIntData, MainDisp.DT_INT);
			disp.writeData(out, p.nEspecial, MainDisp.DT_SHORT);
			writeRows(out, p.nSkill, MainDisp.DT_BYTE);
			out.writeShort(p.Critical);
			out.writeBoolean(p.heti);
			out.writeBoolean(p.addDefence);
			disp.writeData(out, p.nLevelExp, MainDisp.DT_INT);
			out.writeInt(p.nMoney);
			writeRows(out, p.nArrayGoods, MainDisp.DT_SHORT);
			writeRows(out, p.nPetGoods, MainDisp.DT_SHORT);
			// nGoods is a Vector, so its size is written before its rows, just as writeRows does
			// for arrays.
			out.writeShort(p.nGoods.size());
			for (int i = 0; i < p.nGoods.size(); i++)
				disp.writeData(out, p.nGoods.elementAt(i), MainDisp.DT_SHORT);
			writeRows(out, p.nFurnishment, MainDisp.DT_SHORT);
			out.writeShort(p.nCurrentTotal);
			disp.writeData(out, p.nShortcut, MainDisp.DT_BYTE);
			disp.writeData(out, p.SkillValue, MainDisp.DT_SHORT);
			out.writeShort(p.nSkillValue);
			out.writeShort(p.nStatusPoint);
			disp.writeData(out, p.nAddStatusPoint, MainDisp.DT_SHORT);
			out.writeShort(p.nPetStatusPoint);
			disp.writeData(out, p.nAddPetStatusPoint, MainDisp.DT_SHORT);
			writeRows(out, p.Village, MainDisp.DT_BYTE);
			out.writeByte(p.nLatestVillage);
			out.writeShort(p.TryFlyTime);
			// The static flight flag is stored with the slot, so a load restores whether the
			// player was flying.
			out.writeBoolean(GamesData.FlyCrossMap);
			out.writeBoolean(p.petZhaohuan);
			out.writeBoolean(p.petDraw);
			XObj pet = game.pet;
			disp.writeData(out, pet.nByteData, MainDisp.DT_BYTE);
			disp.writeData(out, pet.nShortData, MainDisp.DT_SHORT);
			disp.writeData(out, pet.nIntData, MainDisp.DT_INT);
			disp.writeData(out, pet.nEspecial, MainDisp.DT_SHORT);
			out.writeShort(pet.Critical);
			writeRows(out, game.nGameTask, MainDisp.DT_SHORT);
			disp.writeData(out, game.nTitle, MainDisp.DT_BYTE);
			out.writeShort(game.TitlePoint);
			disp.writeData(out, game.GuanJun, MainDisp.DT_BYTE);
			out.writeShort(game.useRedItemTime);
			out.writeShort(game.useBlueItemTime);
			out.writeShort(game.combinTime);
			disp.writeData(out, game.nGuide, MainDisp.DT_BYTE);
			writeRows(out, game.nNPCStatus, MainDisp.DT_BYTE);
			disp.writeData(out, game.AutoDrink, MainDisp.DT_BYTE);
			out.close();
			// The slot is replaced only once the whole record has been written; an exception
			// before this point keeps the old save.
			sp.edit().putString("save" + id, Base64.encodeToString(bytes.toByteArray(),
					Base64.NO_WRAP)).commit();
			MainDisp.lastSaveID = id;
			strSlot = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads slot id back: a new player and fairy (Games.newPlayer) take the saved values, then the
	 * saved map is loaded with the player at the saved place. False for an empty or damaged slot.
	 */
	boolean loadGame(int id) {
		MainDisp disp = game.disp;
		try {
			DataInputStream in = open(id);
			if (in == null)
				return false;
			// Only the map index is used from the header; the level and time are read just to move
			// past them.
			int map = in.readInt();
			in.readShort();
			in.readLong();
			// newPlayer runs first, so the values read below replace those of a fresh player and
			// pet.
			game.newPlayer();
			XPlayer p = game.player;
			p.nByteData = (byte[]) disp.loadData(in, 0, MainDisp.DT_BYTE);
			p.nShortData = (short[]) disp.loadData(in, 0, MainDisp.DT_SHORT);
			p.nIntData = (int[]) disp.loadData(in, 0, MainDisp.DT_INT);
			p.nEspecial = (short[]) disp.loadData(in, 0, MainDisp.DT_SHORT);
			// readRows gets an array sized by the count that writeRows wrote, which is read here
			// before the rows.
			p.nSkill = (byte[][]) readRows(in, new byte[in.readShort()][], MainDisp.DT_BYTE);
			p.Critical = in.readShort();
			p.heti = in.readBoolean();
			p.addDefence = in.readBoolean();
			p.nLevelExp = (int[]) disp.loadData(in, 0, MainDisp.DT_INT);
			p.nMoney = in.readInt();
			p.nArrayGoods = (short[][]) readRows(in, new short[in.readShort()][],
					MainDisp.DT_SHORT);
			p.nPetGoods = (short[][]) readRows(in, new short[in.readShort()][], MainDisp.DT_SHORT);
			p.nGoods.removeAllElements();
			// The count is read once to start the loop, and the rows are added in the order they
			// were saved.
			for (int i = in.readShort(); i > 0; i--)
				p.nGoods.addElement(disp.loadData(in, 0, MainDisp.DT_SHORT));
			p.nFurnishment = (short[][]) readRows(in, new short[in.readShort()][],
					MainDisp.DT_SHORT);
			p.nCurrentTotal = in.readShort();
			p.nShortcut = (byte[]) disp.loadData(in, 0, MainDisp.DT_BYTE);
			p.SkillValue = (short[]) disp.loadData(in, 0, MainDisp.DT_SHORT);
			p.nSkillValue = in.readShort();
			p.nStatusPoint = in.readShort();
			p.nAddStatusPoint = (short[]) disp.loadData(in, 0, MainDisp.DT_SHORT);
			p.nPetStatusPoint = in.readShort();
			p.nAddPetStatusPoint = (short[]) disp.loadData(in, 0, MainDisp.DT_SHORT);
			p.Village = (byte[][]) readRows(in, new byte[in.readShort()][], MainDisp.DT_BYTE);
			p.nLatestVillage = in.readByte();
			p.TryFlyTime = in.readShort();
			GamesData.FlyCrossMap = in.readBoolean();
			p.petZhaohuan = in.readBoolean();
			p.petDraw = in.readBoolean();
			XObj pet = game.pet;
			pet.nByteData = (byte[]) disp.loadData(in, 0, MainDisp.DT_BYTE);
			pet.nShortData = (short[]) disp.loadData(in, 0, MainDisp.DT_SHORT);
			pet.nIntData = (int[]) disp.loadData(in, 0, MainDisp.DT_INT);
			pet.nEspecial = (short[]) disp.loadData(in, 0, MainDisp.DT_SHORT);
			pet.Critical = in.readShort();
			game.nGameTask = (short[][]) readRows(in, new short[in.readShort()][],
					MainDisp.DT_SHORT);
			game.nTitle = (byte[]) disp.loadData(in, 0, MainDisp.DT_BYTE);
			game.TitlePoint = in.readShort();
			game.GuanJun = (byte[]) disp.loadData(in, 0, MainDisp.DT_BYTE);
			game.useRedItemTime = in.readShort();
			game.useBlueItemTime = in.readShort();
			game.combinTime = in.readShort();
			game.nGuide = (byte[]) disp.loadData(in, 0, MainDisp.DT_BYTE);
			game.nNPCStatus = (byte[][]) readRows(in, new byte[in.readShort()][],
					MainDisp.DT_BYTE);
			game.AutoDrink = (byte[]) disp.loadData(in, 0, MainDisp.DT_BYTE);
			in.close();
			// the weapon worn shows its look, as equipping it does
			if (p.nFurnishment[0][0] != 0)
				disp.replaceUI(0, disp.vecGetSetData(disp.nFurnishmentData,
						p.nFurnishment[0][0] - 1, 15, 0, null, false));
			// The map is loaded last, at the restored position in nShortData 0 and 1, after every
			// field is in place.
			game.loadMap(map, p.nShortData[0], p.nShortData[1]);
			MainDisp.lastSaveID = id;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** A count, then each row as MainDisp.writeData writes it. */
	private void writeRows(DataOutputStream out, Object[] rows, int nClass) throws Exception {
		// The count is written as a short, so arrays must stay at or below 32767 rows for
		// readShort to give the same count back.
		out.writeShort(rows.length);
		for (int i = 0; i < rows.length; i++)
			game.disp.writeData(out, rows[i], nClass);
	}

	/** Fills rows, made with the count writeRows wrote, with the rows it wrote. */
	private Object[] readRows(DataInputStream in, Object[] rows, int nClass) throws Exception {
		for (int i = 0; i < rows.length; i++)
			rows[i] = game.disp.loadData(in, 0, nClass);
		return rows;
	}
}

/*
 * Base class of the in-game menu screens that Games.menu creates by nDrawClass. It keeps the
 * static switch state (nDrawClass, nNextClass, nUILayer) that all screens share, and it turns keys
 * and taps into screen switches through runKey. It draws the common ground, tab bar and softkey
 * labels, and it builds the goods lists (nTempGoods and its index arrays) that a screen pages
 * through. It also previews equipment stat changes by applying and undoing furnishment bonuses on
 * the player, and it moves goods between bag, slots and counts. Subclasses override drawUI and
 * doKey, while runKey stays the entry so that dialogs and switches apply.
 */
package yc;

import java.util.Vector;

import sevn.android.api.lcdui.Graphics;

// The base of the in-game menu screens (UI_*): the shared cursor and list state, the goods lists,
// the action buttons and the softkey labels.
public class GameUI {
	/**
	 * Static, so it survives Games.getSetStatus remaking the screens; -1 means none, and
	 * Games.menu then starts at 0.
	 */
	static byte nDrawClass = -1;
	static byte nUILayer;
	/**
	 * nUIOldStatus records the screen left by a switch; nUILayer is reset to 0 on every switch and
	 * on exit.
	 */
	static byte nUIOldStatus;
	// the screen InterfaceSwitch or a tap on the tab bar asked for; runKey shows it after the key
	static byte nNextClass = -1;

	// the frame of uiSTStatus that holds the tab bar, a tab a screen
	static final int TAB_FRAME = 27;
	static final int PANEL_COLOR = 0x1c1424;

	Games game;
	MainDisp disp;

	byte nUIStatus;
	byte nSelDetailed;
	short nGoodsSel;
	short nGoodsSelX;
	short nGoodsSelY;
	short nGoodsType;
	short nGoodsTotal;
	short nRoll;
	short nRollSel;
	short nRollTotal;
	int selectIndex;
	// grid columns, visible rows and cell pitch
	byte[] nByteDataWH = new byte[3];
	// the rows a screen lists: {row, kind (0 equipment, 1 potion, 2 item, 3 fairy item), count,
	// type, enchant, hole 1-3, enhance, excellent, icon}; copies, so a change goes to both
	short[][] nTempGoods;
	// every potion and item held, the same layout
	short[][] nTempNoEquipGoods;
	// for each row of nTempGoods, its index in the player's nGoods (-1 for other goods)
	short[] nTempEquipGoodsID;
	// for each row of nTempGoods on the combining screen, its recipe
	short[] nTempCombineGoodsID;
	String[] ItemStr;
	String[] ItemStrVaule;
	/**
	 * resetButton restores exactly these starting values: no buttons and ten zero types.
	 */
	byte[] Button = new byte[0];
	byte[] ButtonType = new byte[10];

	// the change a compared item would make to each stat
	short AddHp, AddMp, AddAtk, AddDef, AddMiss, AddCri, AddPojia, AddStun, AddFreeze, AddDot;

	GameUI(Games g) {
		game = g;
		disp = g.disp;
	}

	/**
	 * Default drawing is only the ground of the current screen with its tab bar; screens override
	 * it.
	 */
	void drawUI(Graphics g, int ns) {
		drawRole(g, nDrawClass, 0);
	}

	void doKey(int nKey, int ns, int nPoint) {
	}

	/**
	 * A key or tap for this screen, as Games hands them on: an open question (Dialog.ask) takes
	 * them first; then the screen; then a screen switch asked for takes effect, and a task map
	 * that the task screen opened (state 10) is put in game.overlayUIs.
	 */
	void runKey(int nKey, int ns, int nPoint) {
		// Dialog.doKey returning true means an open question used the key, so the screen's own
		// doKey doesn't see it.
		if (!Dialog.getInstance(game).doKey(this, nKey, ns, nPoint))
			doKey(nKey, ns, nPoint);
		// The switch is applied after doKey, so the screen that asked for it finishes its key with
		// nDrawClass unchanged.
		if (nNextClass >= 0) {
			nDrawClass = nNextClass;
			nNextClass = -1;
		}
		// Only when no overlay is open, so repeated keys in state 10 don't stack another UI_Map.
		if (game.getSetStatus(0, 0, false) == 10 && game.overlayUIs.size() == 0)
			game.overlayUIs.addElement(new UI_Map(game));
	}

	/** The left softkey label at bottom-left and the right one at bottom-right, at height y. */
	static void drawCommand(Graphics g, String left, String right, int x, int y, int color) {
		drawLabel(g, left, x, y, Graphics.LEFT | Graphics.BOTTOM, color);
		drawLabel(g, right, MainDisp.decWidth - x, y, Graphics.RIGHT | Graphics.BOTTOM, color);
	}

	private static void drawLabel(Graphics g, String str, int x, int y, int anchor, int color) {
		// A null or empty label draws nothing, which drawButton relies on to hide a softkey.
		if (str == null || str.length() == 0)
			return;
		// A black copy one pixel down and right is drawn first as a shadow under the coloured
		// text.
		g.setColor(0);
		g.drawString(str, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(str, x, y, anchor);
	}

	/**
	 * The screen's ground: the panel, frame nClass of uiSTStatus (its labels) and, with nFrame 0,
	 * the tab bar with the screen's tab marked.
	 */
	void drawRole(Graphics g, int nClass, int nFrame) {
		g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
		g.setColor(PANEL_COLOR);
		g.fillRect(0, 0, MainDisp.decWidth, MainDisp.decHeight);
		disp.drawUI(g, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nClass, -1, null);
		if (nFrame != 0)
			return;
		disp.drawUI(g, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, TAB_FRAME, -1, null);
		// Fin_getFrame gives the centre of piece nClass of the tab frame; the marker is two nested
		// outlines, 80 by 28 and 78 by 26, around it. With no such piece (null), no tab is marked.
		short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, TAB_FRAME, nClass);
		if (np != null) {
			g.setColor(0xffe060);
			drawRect(g, np[0] - 40, np[1] - 14, 80, 28);
			drawRect(g, np[0] - 39, np[1] - 13, 78, 26);
		}
	}

	/** The outline of the box x, y, w, h in the colour set. */
	static void drawRect(Graphics g, int x, int y, int w, int h) {
		// Each edge spans w or h pixels, so the last column is x + w - 1; for x 10 and w 80 the
		// right edge is at 89.
		g.drawLine(x, y, x + w - 1, y);
		g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
		g.drawLine(x, y, x, y + h - 1);
		g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
	}

	/** The OK (nType bit 1) and Back (bit 2) labels at the bottom corners of a box whose left is px. */
	void drawButton(Graphics g, int px, int py, int nType) {
		// OK is the first newline-separated command and Back the last, whatever their count.
		String[] cmd = MainDisp.splitString(disp.strGameData[MainDisp.IDS_CMD], '\n');
		g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
		// A bit not set passes an empty label, which drawLabel skips; the labels sit 4 pixels in
		// from px and up from py.
		drawCommand(g, (nType & 1) != 0 ? cmd[0] : "", (nType & 2) != 0 ? cmd[cmd.length - 1] : "", px + 4, py - 4, 0xffffff);
	}

	/** str in the digit font of uiSTRole frame nFrame, starting at px (bLeft) or centred on it. */
	void drawAttribute(Graphics g, int px, int py, String str, int nFrame, boolean bLeft) {
		disp.drawString(g, px, py, str, !bLeft, null, nFrame, 11);
	}

	/** A tap on the tab bar switches to that tab's screen. */
	void PointBar(int px, int py) {
		int[] rect = new int[4];
		// Tabs are tried from 0 to 9, and the first missing piece ends the search. Each tab's hit
		// box is 80 by 28 around its centre, the same box drawRole marks.
		for (int i = 0; i < 10; i++) {
			short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, TAB_FRAME, i);
			if (np == null)
				return;
			rect[0] = np[0] - 40;
			rect[1] = np[1] - 14;
			rect[2] = np[0] + 40;
			rect[3] = np[1] + 14;
			// A tap on the current tab is ignored, so nUILayer isn't reset.
			if (i != nDrawClass && MainDisp.isInRect(rect, px, py)) {
				nUIOldStatus = nDrawClass;
				nNextClass = (byte) i;
				nUILayer = 0;
				return;
			}
		}
	}

	/** Left and right go to the neighbouring screen, 0 to 9 round. */
	void InterfaceSwitch(int nKey, int nClass) {
		// Adding 9 then taking modulo 10 steps back one without going negative: from 0, left gives
		// 9; from 9, right gives 10 % 10 = 0.
		int n = nKey == MainDisp.KEY_LEFT_ARROW || nKey == MainDisp.KEY_NUM4 ? nClass + 9 : nClass + 1;
		nUIOldStatus = (byte) nClass;
		nNextClass = (byte) (n % 10);
		nUILayer = 0;
	}

	/** Leaves the menu for play; the menu opens again on Status after the Shop, which has no tabs. */
	void ExitGameUI() {
		if (nDrawClass == 9)
			nDrawClass = -1;
		// State 4 returns Games.run to free play; keys and pointer are cleared so the closing key
		// isn't also read in play.
		game.getSetStatus(0, 4, true);
		game.inUI = false;
		nUILayer = 0;
		nNextClass = -1;
		nSelDetailed = 0;
		resetButton();
		Dialog.getInstance(game).closeAsk();
		disp.clearKey();
		disp.clearPointer();
	}

	void resetButton() {
		ButtonType = new byte[10];
		Button = new byte[0];
	}

	/** The height (or width) from piece nPic1 of frame nClass1 to piece nPic2 of frame nClass2. */
	int getHeightOrWidth(int nClass1, int nPic1, int nClass2, int nPic2, boolean bHeight) {
		// Both frames are read at origin 0, 0, so the difference doesn't depend on screen size.
		short[] a = disp.Fin_getFrame(null, disp.uiSTStatus, 0, 0, nClass1, nPic1);
		short[] b = disp.Fin_getFrame(null, disp.uiSTStatus, 0, 0, nClass2, nPic2);
		return bHeight ? b[1] - a[1] : b[0] - a[0];
	}

	/** Moves a grid cursor: left and right by one, up and down by a row, within 0..nMax. */
	int NextSel(int nSel, int nRows, int nCols, int nMax, int nKey) {
		// For 4 columns and nMax 9: down from 7 stays at 7 since 11 > 9; up from 5 gives 1; left
		// at 0 and right at nMax do nothing.
		switch (nKey) {
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_NUM6:
			if (nSel < nMax)
				nSel++;
			break;
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_NUM4:
			if (nSel > 0)
				nSel--;
			break;
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_NUM8:
			if (nSel + nCols <= nMax)
				nSel += nCols;
			break;
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_NUM2:
			if (nSel >= nCols)
				nSel -= nCols;
			break;
		}
		return nSel;
	}

	/**
	 * Fills nTempGoods for screen nType: 2 goods (nClass 0-7 the bag's equipment of that slot, 8
	 * the other goods), 3 combining (the recipes whose result goes in tab nClass, 8 for goods that
	 * are not equipment), 4 fairy items. nTempNoEquipGoods gets every potion and item held.
	 */
	void getSetTempGoods(int nType, int nClass) {
		XPlayer p = game.player;
		// rows and ids grow together, one id per row, so nTempGoods[i] and its id array stay
		// aligned.
		Vector rows = new Vector();
		Vector ids = new Vector();
		// Rows before nGoodsOffset are potions (kind 1) and the rest items (kind 2); goodsRow
		// builds new arrays, so edits don't reach nArrayGoods.
		for (int i = 0; i < p.nArrayGoods.length; i++)
			if (p.nArrayGoods[i][2] > 0)
				rows.addElement(goodsRow(p.nArrayGoods[i], i < p.nGoodsOffset ? 1 : 2));
		nTempNoEquipGoods = toArray(rows);
		rows.removeAllElements();
		switch (nType) {
		case 2:
			for (int i = 0; i < p.nGoods.size(); i++) {
				short[] s = (short[]) p.nGoods.elementAt(i);
				// Bag equipment type is slot + 1, so tab nClass keeps type nClass + 1 and tab 8
				// takes types above 8. The row is cloned and ids keeps its nGoods index for
				// changeItem.
				if (nClass < 8 ? s[3] == nClass + 1 : s[3] > 8) {
					rows.addElement((short[]) s.clone());
					ids.addElement(new Integer(i));
				}
			}
			if (nClass == 8)
				for (int i = 0; i < nTempNoEquipGoods.length; i++) {
					rows.addElement(nTempNoEquipGoods[i]);
					ids.addElement(new Integer(-1));
				}
			break;
		case 3:
			// (size - 2) / 2 is taken as the recipe count, the same rule Games.newPlayer uses to
			// size its tables.
			for (int r = 0; r < (disp.nCompountData.size() - 2) / 2; r++) {
				short[] s = resultRow(r);
				// A result of type 1-8 goes to tab type - 1 and any other to tab 8; a type 3
				// result is listed under tab 2.
				if ((s[3] < 9 ? s[3] - 1 : 8) == nClass) {
					rows.addElement(s);
					ids.addElement(new Integer(r));
				}
			}
			break;
		case 4:
			for (int i = 0; i < p.nPetGoods.length; i++)
				if (p.nPetGoods[i][2] > 0)
					rows.addElement(goodsRow(p.nPetGoods[i], 3));
			break;
		}
		nTempGoods = toArray(rows);
		short[] id = new short[ids.size()];
		for (int i = 0; i < id.length; i++)
			id[i] = (short) ((Integer) ids.elementAt(i)).intValue();
		// Only one id array is replaced per call; the other keeps what the last call of its type
		// left.
		if (nType == 3)
			nTempCombineGoodsID = id;
		else
			nTempEquipGoodsID = id;
	}

	private static short[] goodsRow(short[] g, int nKind) {
		// Layout: row, kind, count, type, then six zeros for enchant, holes, enhance and
		// excellent, then the icon from the source's column 4.
		return new short[] { g[0], (short) nKind, g[2], g[3], 0, 0, 0, 0, 0, 0, g[4] };
	}

	private static short[][] toArray(Vector v) {
		short[][] a = new short[v.size()][];
		for (int i = 0; i < a.length; i++)
			a[i] = (short[]) v.elementAt(i);
		return a;
	}

	/**
	 * The cells the grid shows: whole pages, at least one, enough for every row of nTempGoods.
	 */
	short getTotalGoods(int nType) {
		// With a page of 12 cells and 13 goods rows, (13 + 11) / 12 = 2 pages, giving 24 cells;
		// with no goods it still gives 12. An unset grid (page 0) returns the raw count.
		int n = nTempGoods == null ? 0 : nTempGoods.length;
		int page = nByteDataWH[0] * nByteDataWH[1];
		if (page <= 0)
			return (short) n;
		return (short) (Math.max(1, (n + page - 1) / page) * page);
	}

	/** The number of gem holes of furnishment row id (none for -1, an empty slot). */
	byte checkHole(int id) {
		if (id < 0)
			return 0;
		return (byte) disp.vecGetSetData(disp.nFurnishmentData, id, 16, 0, null, false);
	}

	/**
	 * The materials of recipe id (data set 4): three rows of {kind (0 none, 1 equipment, 2 item,
	 * 3 potion), id, amount, type, icon}.
	 */
	short[][] NeedItemAmount(int id) {
		// Unused materials keep a row of zeros with kind 0, since the loop skips them.
		short[][] need = new short[3][5];
		for (int i = 0; i < 3; i++) {
			// Recipe columns 3-5 are the first material's kind, row and amount, 6-8 the second's,
			// 9-11 the third's.
			int kind = disp.vecGetSetData(disp.nCompountData, id, 3 + i * 3, 0, null, false);
			int row = disp.vecGetSetData(disp.nCompountData, id, 4 + i * 3, 0, null, false);
			if (kind == 0)
				continue;
			need[i][0] = (short) kind;
			need[i][1] = (short) row;
			need[i][2] = (short) disp.vecGetSetData(disp.nCompountData, id, 5 + i * 3, 0, null, false);
			need[i][3] = (short) typeOf(kind, row);
			need[i][4] = (short) iconOf(kind, row);
		}
		return need;
	}

	/** The result of recipe r as a list row; an item's row counts from nGoodsOffset, as in nArrayGoods. */
	private short[] resultRow(int r) {
		int kind = disp.vecGetSetData(disp.nCompountData, r, 1, 0, null, false);
		int row = disp.vecGetSetData(disp.nCompountData, r, 2, 0, null, false);
		// Recipe kind 1 (equipment) lists as kind 0, 3 (potion) as 1 and 2 (item) as 2, each with
		// count 1 and no enchant or gems.
		return new short[] { (short) (kind == 2 ? row + game.player.nGoodsOffset : row),
				(short) (kind == 1 ? 0 : kind == 3 ? 1 : 2), 1, (short) typeOf(kind, row), 0, 0, 0,
				0, 0, 0, (short) iconOf(kind, row) };
	}

	private int typeOf(int kind, int row) {
		if (kind == 1)
			return disp.vecGetSetData(disp.nFurnishmentData, row, 1, 0, null, false);
		if (kind == 2)
			return disp.vecGetSetData(disp.nItemData, row, 2, 0, null, false);
		// Any kind other than 1 and 2 is read from the potion table.
		return disp.vecGetSetData(disp.nPotionsData, row, 1, 0, null, false);
	}

	private int iconOf(int kind, int row) {
		if (kind == 1)
			return disp.vecGetSetData(disp.nFurnishmentData, row, 14, 0, null, false);
		if (kind == 2)
			return disp.vecGetSetData(disp.nItemData, row, 6, 0, null, false);
		return disp.vecGetSetData(disp.nPotionsData, row, 14, 0, null, false);
	}

	/**
	 * What wearing goods (a bag row) in place of what its slot holds would change: Add* get the
	 * differences of max HP, max MP, attack, defence, miss, critical, pierce, stun, freeze, dot.
	 */
	void compareItem(short[] goods) {
		XPlayer p = game.player;
		// The three stat arrays are saved and copied back after, so the preview leaves the player
		// unchanged; this holds only while addBonus touches no other field.
		short[] s = (short[]) p.nShortData.clone();
		int[] n = (int[]) p.nIntData.clone();
		short[] e = (short[]) p.nEspecial.clone();
		int[] before = stats(p);
		// goods[3] is the slot type 1-8. A worn slot stores its row + 1 (0 empty), hence worn[0] -
		// 1, while bag goods store the row itself.
		short[] worn = p.nFurnishment[goods[3] - 1];
		if (worn[0] > 0)
			addBonus(worn, worn[0] - 1, -1);
		addBonus(goods, goods[0], 1);
		int[] after = stats(p);
		System.arraycopy(s, 0, p.nShortData, 0, s.length);
		System.arraycopy(n, 0, p.nIntData, 0, n.length);
		System.arraycopy(e, 0, p.nEspecial, 0, e.length);
		AddHp = (short) (after[0] - before[0]);
		AddMp = (short) (after[1] - before[1]);
		AddAtk = (short) (after[2] - before[2]);
		AddDef = (short) (after[3] - before[3]);
		AddMiss = (short) (after[4] - before[4]);
		AddCri = (short) (after[5] - before[5]);
		AddPojia = (short) (after[6] - before[6]);
		AddStun = (short) (after[7] - before[7]);
		AddFreeze = (short) (after[8] - before[8]);
		AddDot = (short) (after[9] - before[9]);
	}

	private static int[] stats(XPlayer p) {
		short[] s = p.nShortData;
		short[] e = p.nEspecial;
		// Attack is s[23] + 2 * s[7], defence s[12] + s[8] + s[9]. Miss adds s[8] / 28 and
		// critical adds s[8] / 28 + s[24] / 14, in integer division, so s[8] of 55 adds 1.
		return new int[] { p.nIntData[1], s[6], s[23] + s[7] * 2, s[12] + s[8] + s[9],
				e[1] + s[8] / 28, s[8] / 28 + s[24] / 14 + e[0], e[4], e[2], e[3], e[5] };
	}

	/**
	 * Adds (nSign 1) or takes away (-1) what furnishment row id gives its wearer, as item (a row
	 * of nGoods' layout) carries it: the row's columns 2 max HP, 3 max MP, 4 defence, 5 miss, 6
	 * attack, 7 critical, 9 stun, 10 freeze, 11 pierce, 12 dot; its enhance level (column 13 per
	 * level to defence, for a weapon three times 1 + 2 + ... + level to attack); its gems.
	 */
	private void addBonus(short[] item, int id, int nSign) {
		XPlayer p = game.player;
		Vector t = disp.nFurnishmentData;
		p.nIntData[1] += nSign * disp.vecGetSetData(t, id, 2, 0, null, false);
		p.nShortData[6] += nSign * disp.vecGetSetData(t, id, 3, 0, null, false);
		p.nShortData[12] += nSign * disp.vecGetSetData(t, id, 4, 0, null, false);
		p.nEspecial[1] += nSign * disp.vecGetSetData(t, id, 5, 0, null, false);
		p.nShortData[23] += nSign * disp.vecGetSetData(t, id, 6, 0, null, false);
		p.nEspecial[0] += nSign * disp.vecGetSetData(t, id, 7, 0, null, false);
		for (int j = 0; j < 4; j++)
			p.nEspecial[2 + j] += nSign * disp.vecGetSetData(t, id, 9 + j, 0, null, false);
		int grade = disp.vecGetSetData(t, id, 13, 0, null, false);
		// item[8] is the enhance level. At grade 2 and +3, a weapon gains 2 * 3 * 6 = 36 attack;
		// other equipment gains grade * level defence.
		if (item[8] > 0) {
			if (disp.vecGetSetData(t, id, 1, 0, null, false) == disp.TypeWeapon)
				p.nShortData[23] += nSign * grade * 3 * game.CountAdd(item[8]);
			else
				p.nShortData[12] += nSign * grade * item[8];
		}
		// Columns 5-7 hold gem ids from 1. Gem g is row g + nBaoshiOffset - 1 of the potion table,
		// whose columns 3-8 give its bonuses.
		for (int h = 5; h <= 7; h++) {
			if (item[h] <= 0)
				continue;
			int row = item[h] + p.nBaoshiOffset - 1;
			for (int j = 0; j < 6; j++) {
				int v = nSign * disp.vecGetSetData(disp.nPotionsData, row, j + 3, 0, null, false);
				if (j < 3) {
					// Gem columns 3-5 add to nShortData 7-9, and the third (s[9]) also adds five
					// times its value to nIntData[1]; column 7 adds to s[24] and five times to
					// s[6].
					p.nShortData[j + 7] += v;
					if (j == 2)
						p.nIntData[1] += v * 5;
				} else if (j == 3)
					p.nEspecial[0] += v;
				else if (j == 5)
					p.nEspecial[4] += v;
				else {
					p.nShortData[24] += v;
					p.nShortData[6] += v * 5;
				}
			}
		}
	}

	/**
	 * Moves equipment between the bag and slot nSlot. nType 1: what the slot holds goes back to
	 * the bag (with bSet it is used up instead) and the slot is emptied. nType 0: goods, a row of
	 * nTempGoods, leaves the bag and is worn in the slot.
	 */
	void changeItem(short[] goods, int nType, int nSlot, boolean bSet) {
		XPlayer p = game.player;
		short[] slot = p.nFurnishment[nSlot];
		if (nType == 1) {
			if (slot[0] <= 0)
				return;
			if (!bSet) {
				short[] back = (short[]) slot.clone();
				// Slots store row + 1 and the bag stores the row, so the copy steps back by one.
				back[0] = (short) (slot[0] - 1);
				p.nGoods.addElement(back);
			}
			for (int i = 0; i < slot.length; i++)
				slot[i] = 0;
			// nShortData[15 + slot] mirrors the slot's stored id and must change together with
			// slot[0].
			p.nShortData[15 + nSlot] = 0;
			return;
		}
		int index = -1;
		// The row is found by identity in nTempGoods and mapped to its nGoods index; failing that,
		// the first bag entry of the same row is taken.
		for (int i = 0; nTempGoods != null && i < nTempGoods.length; i++)
			if (nTempGoods[i] == goods && nTempEquipGoodsID != null && i < nTempEquipGoodsID.length)
				index = nTempEquipGoodsID[i];
		if (index < 0)
			for (int i = 0; i < p.nGoods.size() && index < 0; i++)
				if (((short[]) p.nGoods.elementAt(i))[0] == goods[0])
					index = i;
		if (index >= 0)
			p.nGoods.removeElementAt(index);
		// slot.length entries are copied, so goods must be at least as long as a slot row; the id
		// then becomes row + 1 and the count 1.
		System.arraycopy(goods, 0, slot, 0, slot.length);
		slot[0] = (short) (goods[0] + 1);
		slot[2] = 1;
		p.nShortData[15 + nSlot] = slot[0];
	}

	/**
	 * Takes off (nSign -1) or puts on (1) the bonuses of furnishment row id of type nType, worn in
	 * its slot (type - 1); the slot tells its enhance level and gems. nValue is the row's kind.
	 */
	void offloadItem(int id, int nType, int nSign, int nValue) {
		// Negative ids and types outside 1-8 do nothing.
		if (id < 0 || nType < 1 || nType > 8)
			return;
		addBonus(game.player.nFurnishment[nType - 1], id, nSign);
	}

	/** Puts nValue of goods (a list row) in the bag: equipment keeps its excellence. */
	void addGoods(short[] goods, int nValue) {
		XPlayer p = game.player;
		// Equipment (type below 9) is added one at a time, so each new nGoods entry takes goods[9]
		// when addObj returns true. Types 9-15 go to addObj kind 6 by their row, and types from 16
		// to kind 5 with nGoodsOffset taken off.
		if (goods[3] < 9) {
			for (int i = 0; i < nValue; i++)
				if (p.addObj(goods[0], 0, 1, false))
					((short[]) p.nGoods.lastElement())[9] = goods[9];
		} else if (goods[3] < 16)
			p.addObj(goods[0], 6, nValue, false);
		else
			p.addObj(goods[0] - p.nGoodsOffset, 5, nValue, false);
	}

	/**
	 * Removes -nValue of goods id of type nType and kind nKind: equipment (kind 0, type 1-8) from
	 * nGoods, the entry whose enchant, holes, enhance and excellence are n4-n9 first, else any of
	 * that row; fairy items (kind 3) from nPetGoods; other goods from nArrayGoods, where id is
	 * their index.
	 */
	void deleteItem(int id, int nType, int nValue, int nKind, int n4, int n5, int n6, int n7,
			int n8, int n9) {
		XPlayer p = game.player;
		if (nKind == 0 && nType < 9) {
			int[] f = { n4, n5, n6, n7, n8, n9 };
			// The loop runs -nValue times, so nValue is negative here (-2 removes two). Each pass
			// takes an exact match on columns 4-9 first, then any entry of the row, and stops when
			// none is left.
			for (int k = 0; k < -nValue; k++) {
				int index = -1;
				for (int i = 0; i < p.nGoods.size() && index < 0; i++) {
					short[] s = (short[]) p.nGoods.elementAt(i);
					boolean same = s[0] == id;
					for (int j = 0; j < 6 && same; j++)
						same = s[4 + j] == f[j];
					if (same)
						index = i;
				}
				for (int i = 0; i < p.nGoods.size() && index < 0; i++)
					if (((short[]) p.nGoods.elementAt(i))[0] == id)
						index = i;
				if (index < 0)
					return;
				p.nGoods.removeElementAt(index);
			}
			return;
		}
		short[][] a = nKind == 3 ? p.nPetGoods : p.nArrayGoods;
		if (id < 0 || id >= a.length)
			return;
		// Counts are clamped at 0, so removing more than is held leaves 0; a positive nValue adds.
		a[id][2] = (short) Math.max(0, a[id][2] + nValue);
	}
}

package yc;

import java.util.Vector;

import com.seltenor.sevn.game.GameActivity;

import sevn.android.api.lcdui.Graphics;

// The game's shared rules: bag counter, skills, goods on the ground, flight, the spells in flight
// and the end of a life.
public class GamesData {
	static boolean FlyCrossMap;

	Games game;
	Vector magics = new Vector();
	// goods on the ground: id, x, y, kind (addObj's colour), count
	Vector downGoods = new Vector();
	// where goods that do not fit are put down, in cells from the player
	byte[][] nGoodsXY = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
	int nKill;

	GamesData(Games game) {
		this.game = game;
	}

	/** Whether nValue more goods fit in the bag (XPlayer.nGoodsTotal); bSet counts them in. */
	boolean GoodsCounter(int id, int type, int nValue, boolean bSet) {
		XPlayer p = game.player;
		if (p.nCurrentTotal + nValue > p.nGoodsTotal)
			return false;
		if (bSet)
			p.nCurrentTotal += nValue;
		return true;
	}

	boolean Fin_UsedSkill(XObj obj, byte[] skill, byte nDir) {
		return false;
	}

	byte SkillType(byte id) {
		return 0;
	}

	/**
	 * Key 0: takes off (with flight bought, or while free flights are left) or lands. Flying, the
	 * player crosses what blocks walking.
	 */
	void FlyCrossMap(int nDir) {
		XPlayer p = game.player;
		if (FlyCrossMap) {
			if (game.passAble(p.nShortData[0], p.nShortData[1], (p.nObjSpeed >> 16) & 0xff,
					(p.nObjSpeed >> 24) & 0xff, null, false, null, 1) != null) {
				Dialog.getInstance(game).alert("Cannot land here", null, 2);
				return;
			}
			FlyCrossMap = false;
			p.setAction(nDir, nDir, 0);
			return;
		}
		if (!GameActivity.isPayForFly) {
			if (p.TryFlyTime <= 0) {
				Dialog.getInstance(game).alert("No free flights left: flight is in the shop", null, 2);
				return;
			}
			p.TryFlyTime--;
		}
		FlyCrossMap = true;
		p.setAction(nDir, nDir, 12);
		game.CheckTitleLevel(20, true);
	}

	/** One frame: the spells, and goods the player stands on are picked up. */
	void update() {
		XPlayer p = game.player;
		for (int i = downGoods.size() - 1; i >= 0; i--) {
			short[] d = (short[]) downGoods.elementAt(i);
			if (Math.abs(d[1] - p.nShortData[0]) < 24 && Math.abs(d[2] - p.nShortData[1]) < 24
					&& p.addObj(d[0], d[3], d[4], true))
				downGoods.removeElementAt(i);
		}
	}

	void drawGoods(Graphics g, int vx, int vy) {
		for (int i = 0; i < downGoods.size(); i++) {
			short[] d = (short[]) downGoods.elementAt(i);
			if (d[3] == 4)
				game.disp.drawUI(g, game.disp.uiSTRole, d[1] - vx, d[2] - vy, 21, 0, null);
			else
				game.disp.drawUI(g, game.disp.uiSTRole, d[1] - vx, d[2] - vy, 9, icon(d[0], d[3]), null);
		}
	}

	/** The icon of goods id of kind nColor (addObj's colours). */
	int icon(int id, int nColor) {
		MainDisp disp = game.disp;
		switch (nColor) {
		case 5: return disp.vecGetSetData(disp.nItemData, id, 6, 0, null, false);
		case 6: return disp.vecGetSetData(disp.nPotionsData, id, 14, 0, null, false);
		case 7: return disp.vecGetSetData(disp.nPetData, id, 10, 0, null, false);
		default: return disp.vecGetSetData(disp.nFurnishmentData, id, 14, 0, null, false);
		}
	}

	void drawMagics(Graphics g, int vx, int vy) {
	}

	/** The end of a life: OK revives, the right softkey returns to the main menu (true). */
	boolean runOver(int nKey, int nPoint) {
		MainDisp disp = game.disp;
		if (nPoint != 0) {
			disp.setPointerRect(0, 0, MainDisp.decHeight - 60, 160, 60, MainDisp.KEY_SOFTKEY3);
			disp.setPointerRect(1, MainDisp.decWidth - 160, MainDisp.decHeight - 60, 160, 60,
					MainDisp.KEY_SOFTKEY2);
			nKey = disp.PointerArea(nPoint >> 16, nPoint & 0xffff);
		}
		switch (nKey) {
		case MainDisp.KEY_SOFTKEY3:
		case MainDisp.KEY_NUM5:
			game.bOver = game.gameOver = false;
			game.player.restart();
			break;
		case MainDisp.KEY_SOFTKEY2:
			disp.clearKey();
			return true;
		}
		disp.clearKey();
		disp.clearPointer();
		return false;
	}

	void drawOver(Graphics g) {
		MainDisp disp = game.disp;
		String str = "You have fallen";
		MainDisp.draw5DString(str, MainDisp.decWidth / 2, MainDisp.decHeight / 2 - 20, g,
				0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
		GameUI.drawCommand(g, "Revive", "Main menu", 10, MainDisp.decHeight - 4, 0xffffff);
	}
}

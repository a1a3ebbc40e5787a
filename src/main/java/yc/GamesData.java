/*
 * Holds the per-game rules that Games drives each frame. Fin_UsedSkill can add a Magic to magics;
 * update advances each Magic and drops it once its frame count goes below zero. kill turns a
 * monster's death into entries in downGoods, and update picks those up when the player stands
 * within 24 pixels and addObj accepts them. The static FlyCrossMap flag is also written and read
 * by RMSMg's saves. drinkWait carries the automatic-potion pause from frame to frame. runOver and
 * drawOver serve the screen shown after a death.
 */
package yc;

import java.util.Vector;

import com.seltenor.sevn.game.GameActivity;

import sevn.android.api.lcdui.Graphics;

// The game's shared rules: bag counter, skills, goods on the ground, flight, the spells in flight
// and the end of a life.
public class GamesData {
	/**
	 * Static, so it is saved and restored by RMSMg along with the slot; while it is true,
	 * FlyCrossMap(int) lands instead of taking off.
	 */
	static boolean FlyCrossMap;

	Games game;
	/**
	 * The Magic objects in flight; update walks this list backwards so that removeElementAt never
	 * skips the entry after a removed one.
	 */
	Vector magics = new Vector();
	// goods on the ground: id, x, y, kind (addObj's colour), count
	Vector downGoods = new Vector();
	// where goods that do not fit are put down, in cells from the player
	byte[][] nGoodsXY = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
	/**
	 * Kills counted by kill, raised once per kill before the title checks run.
	 */
	int nKill;
	/**
	 * Frames left before another automatic potion may be tried; it is set to 20 after a successful
	 * drink and counted down by update.
	 */
	int drinkWait;

	GamesData(Games game) {
		this.game = game;
	}

	/** Whether nValue more goods fit in the bag (XPlayer.nGoodsTotal); bSet counts them in. */
	boolean GoodsCounter(int id, int type, int nValue, boolean bSet) {
		// The check fails without counting anything when the new total would pass the bag size:
		// with 18 held, 3 more and a size of 20, 21 > 20 gives false, while reaching exactly 20 is
		// allowed.
		XPlayer p = game.player;
		if (p.nCurrentTotal + nValue > p.nGoodsTotal)
			return false;
		if (bSet)
			p.nCurrentTotal += nValue;
		return true;
	}

	/**
	 * obj casts the skill of row skill (nSkill: 1 level, 3 id) facing nDir, by its attack row id + 1
	 * (data 2): a swing, a spin or dash, or a magic. Not learnt, passive, or obj busy: false.
	 */
	boolean Fin_UsedSkill(XObj obj, byte[] skill, byte nDir) {
		// skill[3] is the skill id; the attack row used below is always id + 1.
		int id = skill[3];
		byte act = obj.nByteData[10];
		// Refused when the level is 0 or less, or the skill is passive. For the player only, it is
		// also refused when the current action in nByteData[10] is anything other than 0, 1, 3, 11
		// or 12; monsters skip that action check.
		if (skill[1] <= 0 || SkillType((byte) id) == 1
				|| obj == game.player && act != 0 && act != 1 && act != 3 && act != 11 && act != 12) {
			if (obj == game.player && skill[1] <= 0)
				game.player.addWord("Learn the skill first");
			return false;
		}
		int row = id + 1;
		// Column 1 of the attack row picks the mode: 0 plays action 3 with a direct attack, 1
		// plays action 18 and copies columns 7 and 9 into byte slots 22 and 16, and any other
		// value spawns a Magic.
		switch (obj.attackData(row, 1)) {
		case 0:
			obj.setAction(nDir, nDir, 3);
			obj.setAttack(row);
			break;
		case 1:
			obj.attackType = (byte) row;
			obj.setAction(nDir, nDir, 18);
			obj.nByteData[22] = (byte) obj.attackData(row, 7);
			obj.nByteData[16] = (byte) obj.attackData(row, 9);
			break;
		default:
			// Only the player plays action 3 here, with attack -1; a monster's magic is spawned
			// without changing its action.
			if (obj == game.player) {
				obj.setAction(nDir, nDir, 3);
				obj.setAttack(-1);
			}
			// The Magic takes its start, range, frame count and art from this same row;
			// GamesData.update then advances it each frame.
			magics.addElement(new Magic(obj, row, nDir));
		}
		game.disp.playSound2(22, 1);
		// Sets the lowest bit of bUpdate without clearing any other bits already set.
		game.bUpdate |= 1;
		return true;
	}

	/** 1 a passive skill (no cooldown in the skills table), 0 one that is cast. */
	byte SkillType(byte id) {
		// Reads column 4 of the skill's row in nSkillData; a 0 there makes the result 1 (passive),
		// and any other value gives 0.
		return (byte) (game.disp.vecGetSetData(game.disp.nSkillData, id, 4, 0, null, false) == 0 ? 1 : 0);
	}

	/**
	 * A monster's death: its experience (character column 5) to the player, its money (6, twice
	 * with the gold pack) and at rate % (10) its item (9) left on the ground, a kill for the titles
	 * and the kill tasks (kind 2) that count its kind.
	 */
	void kill(XObj m) {
		XPlayer p = game.player;
		p.addExp(m.charData(5), false);
		// Money is doubled while the gold purchase flag is set: a value of 15 becomes 30.
		int money = m.charData(6) * (GameActivity.isPayForGold ? 2 : 1);
		// Money lies at the monster's own spot as kind 4 with 0 in the last field, and drawGoods
		// shows it with a fixed coin frame.
		if (money > 0)
			downGoods.addElement(new short[] { (short) money, m.nShortData[0], m.nShortData[1], 4, 0 });
		// The item, kind 5 with 1 in the last field, is placed 16 pixels right of the money so the
		// two icons do not overlap.
		if (game.getRand(100) < m.charData(10))
			downGoods.addElement(new short[] { (short) m.charData(9), (short) (m.nShortData[0] + 16),
					m.nShortData[1], 5, 1 });
		nKill++;
		game.CheckTitleLevel(6, true);
		game.CheckTitleLevel(7, true);
		game.CheckTitleLevel(8, true);
		// A task counts this kill only when t[0] is 1, t[1] is 2, t[2] equals the monster's
		// nByteData[4], and t[4] is still below the target t[3]. The count therefore stops at the
		// target: 9 of 10 becomes 10 and then stays.
		for (int i = 0; game.nGameTask != null && i < game.nGameTask.length; i++) {
			short[] t = game.nGameTask[i];
			if (t[0] == 1 && t[1] == 2 && t[2] == m.nByteData[4] && t[4] < t[3])
				t[4]++;
		}
	}

	/**
	 * Key 0: takes off (with flight bought, or while free flights are left) or lands. Flying, the
	 * player crosses what blocks walking.
	 */
	void FlyCrossMap(int nDir) {
		XPlayer p = game.player;
		// Landing clears the flag before the passAble check, and puts it back when passAble
		// returns non-null, so a refused landing leaves the player flying.
		if (FlyCrossMap) {
			FlyCrossMap = false;
			if (game.passAble(p.nShortData[0], p.nShortData[1], (p.nObjSpeed >> 16) & 0xff,
					(p.nObjSpeed >> 24) & 0xff, p, false, null, 3) != null) {
				FlyCrossMap = true;
				Dialog.getInstance(game).alert("Cannot land here", null, 2);
				return;
			}
			p.setAction(nDir, nDir, 0);
			return;
		}
		// Without the purchase, each take-off spends one TryFlyTime; at 0 or less the take-off is
		// refused and nothing changes.
		if (!GameActivity.isPayForFly) {
			if (p.TryFlyTime <= 0) {
				Dialog.getInstance(game).alert("No free flights left: flight is in the shop", null, 2);
				return;
			}
			p.TryFlyTime--;
		}
		FlyCrossMap = true;
		p.setAction(nDir, nDir, 12);
		// Title check 20 runs on every successful take-off, never on landing.
		game.CheckTitleLevel(20, true);
	}

	/**
	 * One frame: the spells, the fairy, the combo's time, potions drunk at the auto-drink levels
	 * (one each 20 frames at most), and goods the player stands on are picked up.
	 */
	void update() {
		XPlayer p = game.player;
		for (int i = magics.size() - 1; i >= 0; i--) {
			Magic m = (Magic) magics.elementAt(i);
			m.update(game);
			// A negative nPos[3] marks a spent spell; Magic.update sets it to -1 when its frames
			// run out.
			if (m.nPos[3] < 0)
				magics.removeElementAt(i);
		}
		// The pet moves only when petZhaohuan and petDraw are both true, and follow runs before
		// update each frame.
		if (p.petZhaohuan && p.petDraw) {
			game.CheckTitleLevel(10, true);
			game.pet.follow();
			game.pet.update();
		}
		// Combo resets only on the frame its timer reaches 0; a timer already at 0 leaves Combo
		// alone.
		if (p.ComboTime > 0 && --p.ComboTime == 0)
			p.Combo = 0;
		// No potion is tried while drinkWait runs, nor when nIntData[0] is 0 or less, nor during
		// action 8.
		if (drinkWait > 0)
			drinkWait--;
		else if (p.nIntData[0] > 0 && p.nByteData[10] != 8) {
			// The percentages are compared by multiplying, not dividing, to avoid integer
			// rounding: 290 of 1000 against a level of 30 gives 29000 < 30000, so drinkPotion(0)
			// is tried. The second check runs only if the first does not apply or drinkPotion(0)
			// fails, so at most one potion is drunk per check.
			if (game.AutoDrink[0] > 0 && p.nIntData[0] * 100 < p.nIntData[1] * game.AutoDrink[0]
					&& game.drinkPotion(0))
				drinkWait = 20;
			else if (game.AutoDrink[1] > 0 && p.nShortData[4] * 100 < p.nShortData[6] * game.AutoDrink[1]
					&& game.drinkPotion(4))
				drinkWait = 20;
		}
		for (int i = downGoods.size() - 1; i >= 0; i--) {
			short[] d = (short[]) downGoods.elementAt(i);
			// Goods within 23 pixels on both axes are offered to addObj. Only when it accepts are
			// they removed and the sound played, so goods that do not fit stay on the ground and
			// are offered again next frame.
			if (Math.abs(d[1] - p.nShortData[0]) < 24 && Math.abs(d[2] - p.nShortData[1]) < 24
					&& p.addObj(d[0], d[3], d[4], true)) {
				downGoods.removeElementAt(i);
				game.disp.playSound2(24, 1);
			}
		}
	}

	void drawGoods(Graphics g, int vx, int vy) {
		for (int i = 0; i < downGoods.size(); i++) {
			short[] d = (short[]) downGoods.elementAt(i);
			// Kind 4 (money) always draws UI frame 9's neighbour frame 21; every other kind draws
			// frame 9 with the icon picked by icon().
			if (d[3] == 4)
				game.disp.drawUI(g, game.disp.uiSTRole, d[1] - vx, d[2] - vy, 21, 0, null);
			else
				game.disp.drawUI(g, game.disp.uiSTRole, d[1] - vx, d[2] - vy, 9, icon(d[0], d[3]), null);
		}
	}

	/** The icon of goods id of kind nColor (addObj's colours). */
	int icon(int id, int nColor) {
		MainDisp disp = game.disp;
		// Each kind reads its own table and column; any kind other than 5, 6 or 7 falls through to
		// nFurnishmentData, column 14.
		switch (nColor) {
		case 5: return disp.vecGetSetData(disp.nItemData, id, 6, 0, null, false);
		case 6: return disp.vecGetSetData(disp.nPotionsData, id, 14, 0, null, false);
		case 7: return disp.vecGetSetData(disp.nPetData, id, 10, 0, null, false);
		default: return disp.vecGetSetData(disp.nFurnishmentData, id, 14, 0, null, false);
		}
	}

	void drawMagics(Graphics g, int vx, int vy) {
		for (int i = 0; i < magics.size(); i++)
			((Magic) magics.elementAt(i)).draw(game, g, vx, vy);
	}

	/** The HP bar of the monster last hit, under its name, while XPlayer.nHurtUi lasts. */
	void drawHurtUI(Graphics g) {
		XPlayer p = game.player;
		// Nothing is drawn while the timer is out, the option is off, or enemyUI[1] is 0 or less;
		// that last test also keeps the division below from dividing by zero.
		if (p.nHurtUi <= 0 || !game.nDrawHurtUI || p.enemyUI[1] <= 0)
			return;
		// The 128-pixel bar starts 64 pixels left of the screen's middle, and the dark backing
		// extends 2 pixels past it on each side (132 by 13 around 128 by 9).
		int x = MainDisp.decWidth / 2 - 64, y = 17 + game.disp.font.getHeight();
		g.setColor(0x202020);
		g.fillRect(x - 2, y - 2, 132, 13);
		// The clip's right edge scales enemyUI[0] against enemyUI[1] to 128 pixels: 30 of 120
		// gives x + 32.
		game.disp.drawUI(g, game.disp.uiSTRole, x, y, 1, 3,
				new short[] { (short) x, (short) y, (short) (x + p.enemyUI[0] * 128 / p.enemyUI[1]), (short) (y + 9) });
	}

	/**
	 * The end of a life, on the grey screen: OK revives, on the spot while revives are left
	 * (MainDisp.revive, one spent), otherwise in the latest village; the right softkey returns to
	 * the main menu (true); key 0 offers the paid revive on the spot (point 9, message row 8).
	 */
	boolean runOver(int nKey, int nPoint) {
		MainDisp disp = game.disp;
		// On a touch, three areas are laid out each call: lower left as softkey 3, lower right as
		// softkey 2, and a 400 by 40 band below the centre as key 0. The touched area replaces
		// nKey; the point packs x in its upper 16 bits and y in its lower 16.
		if (nPoint != 0) {
			disp.setPointerRect(0, 0, MainDisp.decHeight - 60, 160, 60, MainDisp.KEY_SOFTKEY3);
			disp.setPointerRect(1, MainDisp.decWidth - 160, MainDisp.decHeight - 60, 160, 60,
					MainDisp.KEY_SOFTKEY2);
			disp.setPointerRect(2, MainDisp.decWidth / 2 - 200, MainDisp.decHeight / 2 + 35, 400, 40,
					MainDisp.KEY_NUM0);
			nKey = disp.PointerArea(nPoint >> 16, nPoint & 0xffff);
		}
		switch (nKey) {
		case MainDisp.KEY_SOFTKEY3:
		case MainDisp.KEY_NUM5:
			XPlayer p = game.player;
			// Both over flags are cleared and restartWithoutMoney runs before the choice between
			// reviving on the spot and in the village.
			game.bOver = game.gameOver = false;
			p.restartWithoutMoney();
			// A stored revive keeps the player where they fell. With none left, the latest
			// village's map is loaded at its grid cell v[1], v[2], converted to a position by
			// gridToPos.
			if (disp.revive > 0)
				disp.revive--;
			else {
				byte[] v = p.Village[p.nLatestVillage];
				short[] pos = new short[2];
				game.gridToPos(v[1], v[2], pos);
				game.loadMap(v[0], pos[0], pos[1]);
			}
			break;
		case MainDisp.KEY_SOFTKEY2:
			disp.clearKey();
			// Returning true tells the caller to leave for the main menu.
			return true;
		case MainDisp.KEY_NUM0:
			// as the shop sells: once paid, Games.grant revives on the spot
			if (game.get_preSMS_status(9).m_bSuccess) {
				disp.hideNotify();
				GameActivity.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						GameActivity.getInstance().smsDialog(9, Games.smsPoint_detail);
					}
				});
			}
			break;
		}
		// Every path that does not return clears the key and the pointer, so the same press is not
		// handled again next frame.
		disp.clearKey();
		disp.clearPointer();
		return false;
	}

	/** Near-white, as pure white turns clear on the grey screen. */
	void drawOver(Graphics g) {
		int revive = game.disp.revive;
		// All three lines are centred on the screen's middle column, from 20 above the centre to
		// 40 below; the revive count picks the wording of the second line.
		MainDisp.draw5DString("You have fallen", MainDisp.decWidth / 2, MainDisp.decHeight / 2 - 20, g,
				0xfefefe, 0, Graphics.TOP | Graphics.HCENTER);
		MainDisp.draw5DString(revive > 0 ? "Revive here: " + revive + " left" : "Revive in the village",
				MainDisp.decWidth / 2, MainDisp.decHeight / 2 + 10, g, 0xfefefe, 0,
				Graphics.TOP | Graphics.HCENTER);
		MainDisp.draw5DString("0: revive here now with 10,000 gold (paid)", MainDisp.decWidth / 2,
				MainDisp.decHeight / 2 + 40, g, 0xfefefe, 0, Graphics.TOP | Graphics.HCENTER);
		GameUI.drawCommand(g, "Revive", "Main menu", 10, MainDisp.decHeight - 4, 0xfefefe);
	}
}

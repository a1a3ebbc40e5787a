package yc;

import java.util.Vector;

import sevn.android.api.lcdui.Graphics;

// Every object on a map (player, pet, NPC, monster, exit): its data arrays, actions, movement,
// attack and triggers. nByteData: 0, 1 cell, 2 kind (0 NPC, 1 monster, 2 exit), 3 object type, 4
// character row, 6 frame, 7 animation, 8 map item id, 9 direction (0 down, 1 right, 2 up, 3
// left), 10 action, 11 facing, 22 speed (32 its base). nShortData: 0, 1 position, 4, 6 MP and
// its maximum, 25 level. nIntData: 0, 1 HP and its maximum.
public class XObj {
	Games game;

	short[] nShortData;
	byte[] nByteData;
	int[] nIntData;
	short[] nEspecial;
	byte[][] nSkill;
	short[][] nDrawPos;
	short[] nAttRect;
	Vector nHurtNum = new Vector();
	int nObjSpeed;
	int nFreq;
	int change;
	byte attackType;
	short Critical;
	short unHitTime;
	boolean heti;
	boolean addDefence;
	boolean stop;

	XObj(Games game) {
		this.game = game;
	}

	/** Allocates the data arrays; bSet makes the hero (object type 0, character row 0). */
	void init(boolean bSet) {
		nShortData = new short[26];
		nByteData = new byte[76];
		nIntData = new int[2];
		nEspecial = new short[14];
		nSkill = new byte[16][6];
		nAttRect = new short[0];
		nFreq = 1;
		if (bSet)
			setType(0, 0);
	}

	/** Its pictures and collision box from object type (none below 0: a tile-sized zone) and its character row. */
	void setType(int type, int charRow) {
		MainDisp disp = game.disp;
		nByteData[3] = (byte) type;
		nByteData[4] = (byte) charRow;
		if (type >= 0) {
			nDrawPos = disp.nObjPos[type];
			nObjSpeed = disp.nObjSpeed[type];
		} else {
			nDrawPos = null;
			nObjSpeed = game.mapInfo[8] << 24 | game.mapInfo[6] << 16;
		}
		nByteData[22] = nByteData[32] = (byte) (nObjSpeed & 0xff);
	}

	void reset() {
	}

	void destory() {
		setAction(nByteData[9], nByteData[11], 8);
	}

	void doKey(int nKey, boolean bSet, int nPoint) {
	}

	/**
	 * Moves one step in its direction at its speed, unless the way is blocked; the player's
	 * (nClass 1) whirlwind and flight moves are its own. Returns true when blocked.
	 */
	boolean WhirlwindMove(int nClass, byte ns) {
		short[] np = game.getNewPos(nShortData[0], nShortData[1], nByteData[22], nByteData[9]);
		XObj obj = game.passAble(np[0], np[1], (nObjSpeed >> 16) & 0xff, (nObjSpeed >> 24) & 0xff,
				this, false, null, 3);
		if (obj == null && !touchesPlayer(np[0], np[1])) {
			moveTo(np[0], np[1]);
			return false;
		}
		return true;
	}

	/** Walks up to its speed, a pixel at a time, so it stops right against what blocks it; the player fires the type-4 trigger of what it walks into. */
	void walk() {
		for (int i = 0; i < nByteData[22]; i++) {
			short[] np = game.getNewPos(nShortData[0], nShortData[1], 1, nByteData[9]);
			XObj obj = game.passAble(np[0], np[1], (nObjSpeed >> 16) & 0xff,
					(nObjSpeed >> 24) & 0xff, this, true, null, 3);
			if (obj != null && obj != this && this == game.player && obj.nDrawPos != null
					&& obj.runTrigger(4, 0)) {
				game.triggerVector.addElement(new GameShare(obj.nByteData[8], 4,
						game.getSetNPCStatus(-1, obj.nByteData[8], 0, false), obj));
				game.disp.nSaveStatus = 4;
				game.getSetStatus(0, 18, true);
				setAction(nByteData[9], nByteData[11], 0);
				return;
			}
			if (obj != null && (obj == this || obj.nDrawPos != null) || touchesPlayer(np[0], np[1]))
				return;
			moveTo(np[0], np[1]);
		}
	}

	private boolean touchesPlayer(int px, int py) {
		XObj p = game.player;
		if (this == p || this == game.pet || p == null)
			return false;
		int w = ((nObjSpeed >> 16) & 0xff) + ((p.nObjSpeed >> 16) & 0xff);
		int h = ((nObjSpeed >> 24) & 0xff) + ((p.nObjSpeed >> 24) & 0xff);
		return Math.abs(px - p.nShortData[0]) * 2 < w && Math.abs(py - p.nShortData[1]) * 2 < h;
	}

	void moveTo(int px, int py) {
		nShortData[0] = (short) px;
		nShortData[1] = (short) py;
		short[] ps = game.posToGrid(px, py, null, true);
		nByteData[0] = (byte) ps[0];
		nByteData[1] = (byte) ps[1];
		game.bUpdate |= 2;
	}

	/**
	 * Starts action nAction facing nFace: 0 idle, 1 walk, 3 attack, 5 hurt, 8 dead, 11 and 12 fly
	 * and hover, 18 whirlwind. Its animation is face + 4 * (0 idle, 1 moving, 2 attack, 3 hurt, 4
	 * dead), or the idle one of that face where it has none.
	 */
	void setAction(int nDir, int nFace, int nAction) {
		nByteData[9] = (byte) nDir;
		nByteData[11] = (byte) nFace;
		nByteData[10] = (byte) nAction;
		nByteData[6] = 0;
		int slot;
		switch (nAction) {
		case 1: case 11: case 18: slot = 1; break;
		case 3: slot = 2; break;
		case 5: slot = 3; break;
		case 8: slot = 4; break;
		default: slot = 0;
		}
		int anim = nFace + 4 * slot;
		if (nDrawPos == null || anim >= nDrawPos.length)
			anim = nDrawPos != null && nFace < nDrawPos.length ? nFace : 0;
		nByteData[7] = (byte) anim;
		if (nAction == 3 && this == game.player)
			game.player.nActSwit = true;
	}

	/**
	 * Level and values from its character row: nType 0 sets them for nLevel, 1 is a level-up
	 * (more maxima, HP and MP refilled, the player's status points), 2 sets them for nLevel
	 * with bonus points for each level.
	 */
	void setLevel(int nLevel, int nType, int nValue, boolean bView) {
		MainDisp disp = game.disp;
		Vector t = disp.nCharacterData;
		int row = nByteData[4];
		if (nType == 1) {
			nIntData[1] += 20;
			nShortData[6] += 5;
			nShortData[23] += 2;
			nShortData[12] += 1;
			if (this == game.player)
				game.player.nStatusPoint += 5 * nValue;
		} else {
			int up = nLevel - 1;
			nIntData[1] = disp.vecGetSetData(t, row, 1, 0, null, false) + up * 20;
			nShortData[6] = (short) (disp.vecGetSetData(t, row, 2, 0, null, false) + up * 5);
			nShortData[23] = (short) (disp.vecGetSetData(t, row, 3, 0, null, false) + up * 2);
			nShortData[12] = (short) (disp.vecGetSetData(t, row, 4, 0, null, false) + up);
			nShortData[7] = nShortData[8] = nShortData[9] = nShortData[24] = 5;
			nByteData[31] = nByteData[75] = 1;
			Critical = 5;
			if (this == game.player && nType == 2)
				game.player.nStatusPoint = (short) (up * 5);
		}
		nShortData[25] = (short) nLevel;
		nIntData[0] = nIntData[1];
		nShortData[4] = nShortData[6];
	}

	/** Whether its trigger of nType may fire: an NPC's talk (7) or an exit's touch (4), while the item is not gone. */
	boolean runTrigger(int nType, int nValue) {
		if (nByteData[2] == 1 || game.nItemInfo == null)
			return false;
		int[] info = game.nItemInfo[nByteData[8] + 1];
		return info.length > 5 && info[5] == nType
				&& game.getSetNPCStatus(-1, nByteData[8], 0, false) != 0;
	}

	/** The data word of frame nFrame of animation nAct (0 when it has none), masked by nType. */
	int fillKeyFrameData(int nAct, int nFrame, int nType) {
		if (nDrawPos == null)
			return 0;
		short[] anim = nDrawPos[nAct];
		int d = game.disp.getKeyFrameData(anim[nFrame % anim.length]);
		return d == -1 ? 0 : d & 0xffffff;
	}

	void RunAttack(short[] rect, int nAction, int nType) {
	}

	/** One frame: its move, its animation, its timers. */
	void update() {
		change++;
		if (unHitTime > 0)
			unHitTime--;
		if (nByteData[47] > 0)
			nByteData[47]--;
		byte act = nByteData[10];
		if (act == 1)
			walk();
		else if (act == 11 || act == 18)
			WhirlwindMove(this == game.player ? 1 : 0, act);
		if (nDrawPos == null)
			return;
		short[] anim = nDrawPos[nByteData[7]];
		if (++nByteData[6] < anim.length)
			return;
		switch (act) {
		case 3:
			// the attack ends, or the next step of the combo swings
			if (nByteData[42] != nByteData[12]) {
				nByteData[42] = nByteData[12];
				nByteData[6] = 0;
				if (this == game.player)
					game.player.nActSwit = true;
			} else {
				nByteData[12] = nByteData[42] = 0;
				setAction(nByteData[9], nByteData[11], GamesData.FlyCrossMap && this == game.player ? 12 : 0);
			}
			break;
		case 8:
			nByteData[6] = (byte) (anim.length - 1);
			break;
		case 5:
			setAction(nByteData[9], nByteData[11], 0);
			break;
		default:
			nByteData[6] = 0;
		}
	}

	/** Its current frame, the view at (vx, vy); the player's level-up light above it. */
	void draw(Graphics g, int vx, int vy) {
		if (nDrawPos == null)
			return;
		int x = nShortData[0] - vx, y = nShortData[1] - vy;
		if (x < -80 || y < -80 || x > MainDisp.decWidth + 80 || y > MainDisp.decHeight + 80)
			return;
		game.disp.drawFrame(g, nDrawPos[nByteData[7]], x, y, nByteData[6], -1, null);
		if (nByteData[47] > 0) {
			short[] fx = game.disp.nObjPos[game.nObjItem[0][1]][1];
			game.disp.drawFrame(g, fx, x, y, fx.length - nByteData[47], -1, null);
		}
	}
}

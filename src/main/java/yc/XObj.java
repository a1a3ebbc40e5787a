/*
 * Models one map object and runs its life frame by frame. Each frame update ticks timers and timed
 * states, lets a monster think or a walker walk, moves spins and flight, deals blows on attack
 * frames and steps the animation. Movement goes through game.getNewPos and game.passAble, with the
 * collision box packed into nObjSpeed. setAction chooses the animation and attack box, and attack,
 * hit, hurt and effect carry a blow from the box through to damage, death and timed states. The
 * derived stats (getAttack and its siblings) combine the data arrays, skills, the merged fairy and
 * the weapon's scroll. init must run first, and setType before the object moves or is drawn.
 */
package yc;

import java.util.Vector;

import sevn.android.api.lcdui.Graphics;

// Every object on a map (player, pet, NPC, monster, exit): its data arrays, actions, movement,
// attack and triggers. nByteData: 0, 1 cell, 2 kind (0 NPC, 1 monster, 2 exit), 3 object type, 4
// character row, 6 frame, 7 animation, 8 map item id, 9 direction (0 down, 1 right, 2 up, 3
// left), 10 action, 11 facing, 12 combo step, 13 a monster roused by a hit, 14 frames before a
// monster's next attack, 15, 17 frames and direction of its way round a wall, 16 frames left of a
// spin, 22 speed (32 its base), 31, 75 hit interval (base, now), 42 combo step swung, 43 damage of
// each dot tick. nShortData: 0, 1 position, 4, 6 MP and its maximum, 7, 8, 9, 24 strength,
// agility, vitality, spirit, 10 the fairy's attack, 12 defence, 23 attack, 25 level. nIntData: 0, 1
// HP and its maximum. nEspecial: 0 critical, 1 miss, 2 stun, 3 freeze, 4 pierce, 5 dot (%); 8 stun,
// 9 freeze, 10 dot, 12 confusion (frames left). nHurtNum: {damage (-1 a miss), frames left, 1 a
// critical} a number shown.
public class XObj {
	Games game;

	short[] nShortData;
	byte[] nByteData;
	int[] nIntData;
	short[] nEspecial;
	/**
	 * Each skill row holds [1] its level, [2] its cooldown length, [3] the skill id and [4] the
	 * cooldown counted up; the rows at 9, 10, 12 and 15 also feed critical, defence, freeze and
	 * the fairy share.
	 */
	byte[][] nSkill;
	short[][] nDrawPos;
	short[] nAttRect;
	Vector nHurtNum = new Vector();
	/**
	 * Packs the box height into bits 24-31, the width into bits 16-23 and the speed into the low
	 * byte.
	 */
	int nObjSpeed;
	int nFreq;
	/**
	 * Counts this object's frames; it is reset to 0 on death so that the 20-frame death wait
	 * starts from then.
	 */
	int change;
	byte attackType;
	short Critical;
	/**
	 * Frames during which further hits are ignored after a blow lands.
	 */
	short unHitTime;
	/**
	 * While set, a share of the fairy's stats, nSkill[15][1] tenths of them, is added to attack,
	 * defence and critical.
	 */
	boolean heti;
	boolean addDefence;
	boolean stop;

	XObj(Games game) {
		this.game = game;
	}

	/** Allocates the data arrays; bSet makes the hero (object type 0, character row 0). */
	void init(boolean bSet) {
		// The sizes bound the indices used elsewhere: nByteData up to 75, nShortData up to 25,
		// nEspecial up to 13.
		nShortData = new short[26];
		nByteData = new byte[76];
		nIntData = new int[2];
		nEspecial = new short[14];
		nSkill = new byte[16][6];
		// Starts as an empty attack box, so no blow lands until setAttack runs.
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
			// A zone takes its box height from mapInfo[8] and its width from mapInfo[6], with a
			// speed of 0.
			nObjSpeed = game.mapInfo[8] << 24 | game.mapInfo[6] << 16;
		}
		// Speed and base speed both start from the low byte; slow-downs later restore [22] from
		// [32].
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
		// Moves by the whole speed in one jump, unlike walk; it counts as blocked when passAble
		// returns an object or the new spot would overlap the player.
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
		// Steps one pixel at a time; for example, speed 4 tries four 1-pixel moves and stops at
		// the first blocked one.
		for (int i = 0; i < nByteData[22]; i++) {
			short[] np = game.getNewPos(nShortData[0], nShortData[1], 1, nByteData[9]);
			XObj obj = game.passAble(np[0], np[1], (nObjSpeed >> 16) & 0xff,
					(nObjSpeed >> 24) & 0xff, this, true, null, 3);
			// Only the player, touching a drawn object whose type-4 trigger may fire, queues that
			// trigger, switches the game status and stops in place.
			if (obj != null && obj != this && this == game.player && obj.nDrawPos != null
					&& obj.runTrigger(4, 0)) {
				game.triggerVector.addElement(new GameShare(obj.nByteData[8], 4,
						game.getSetNPCStatus(-1, obj.nByteData[8], 0, false), obj));
				game.disp.nSaveStatus = 4;
				game.getSetStatus(0, 18, true);
				setAction(nByteData[9], nByteData[11], 0);
				return;
			}
			// It is blocked by passAble returning this object itself or any drawn object; an
			// object with no pictures (a zone) does not block.
			if (obj != null && (obj == this || obj.nDrawPos != null) || touchesPlayer(np[0], np[1]))
				return;
			moveTo(np[0], np[1]);
		}
	}

	private boolean touchesPlayer(int px, int py) {
		XObj p = game.player;
		// The player, the pet, and any object checked before the player exists never count as
		// touching the player.
		if (this == p || this == game.pet || p == null)
			return false;
		int w = ((nObjSpeed >> 16) & 0xff) + ((p.nObjSpeed >> 16) & 0xff);
		int h = ((nObjSpeed >> 24) & 0xff) + ((p.nObjSpeed >> 24) & 0xff);
		// Boxes centred on their positions overlap when the distance between centres is less than
		// half the summed sizes; doubling the distance avoids dividing. For example, widths 20 and
		// 30 overlap while |dx| * 2 < 50, that is for dx up to 24.
		return Math.abs(px - p.nShortData[0]) * 2 < w && Math.abs(py - p.nShortData[1]) * 2 < h;
	}

	void moveTo(int px, int py) {
		nShortData[0] = (short) px;
		nShortData[1] = (short) py;
		// The grid cell in bytes 0 and 1 is updated together with the pixel position, so the two
		// always match.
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
		// Leaving the whirlwind restores the speed, halved with a floor of 1 while frozen.
		if (nByteData[10] == 18 && nAction != 18)
			nByteData[22] = (byte) (nEspecial[9] > 0 ? Math.max(1, nByteData[32] / 2) : nByteData[32]);
		// Entering the whirlwind again keeps its frame, so the spin does not restart from its
		// first frame.
		if (nAction != 18 || nByteData[10] != 18)
			nByteData[6] = 0;
		nByteData[9] = (byte) nDir;
		nByteData[11] = (byte) nFace;
		nByteData[10] = (byte) nAction;
		int slot;
		switch (nAction) {
		case 1: case 11: slot = 1; break;
		case 3: case 18: slot = 2; break;
		case 5: slot = 3; break;
		case 8: slot = 4; break;
		default: slot = 0;
		}
		// For example, attacking while facing left gives 3 + 4 * 2 = 11.
		int anim = nFace + 4 * slot;
		// Falls back to that face's idle animation, or to animation 0 when even that is missing.
		if (nDrawPos == null || anim >= nDrawPos.length)
			anim = nDrawPos != null && nFace < nDrawPos.length ? nFace : 0;
		nByteData[7] = (byte) anim;
		// A plain attack always uses attack row 0, while the whirlwind keeps the row that was set
		// before it.
		if (nAction == 3)
			setAttack(0);
		else if (nAction == 18)
			setAttack(attackType);
		if (nAction == 3 && this == game.player)
			game.player.nActSwit = true;
	}

	/** Its attack is row of the attacks (data 2), its box turned to its facing; none below 0. */
	void setAttack(int row) {
		attackType = (byte) row;
		// A negative row empties the box, so no blow lands.
		nAttRect = row < 0 ? new short[0] : attackRect(row, nByteData[11], 0, 0);
	}

	/** Column col of row of the attacks (data 2). */
	int attackData(int row, int col) {
		return game.disp.vecGetSetData(game.disp.nAttackData, row, col, 0, null, false);
	}

	/** Column col of its character row (data 1). */
	int charData(int col) {
		return game.disp.vecGetSetData(game.disp.nCharacterData, nByteData[4], col, 0, null, false);
	}

	/**
	 * The box of attack row around (px, py): the table gives it facing down; facing right it is
	 * turned (x, y) to (y, x), up (x, -y), left (-y, x).
	 */
	short[] attackRect(int row, int nFace, int px, int py) {
		// Columns 2-5 are the left, top, right and bottom of the box relative to the attacker.
		int l = attackData(row, 2), t = attackData(row, 3), r = attackData(row, 4), b = attackData(row, 5);
		int[] n;
		switch (nFace) {
		// For example, a box (-10, 0, 10, 30) facing down becomes (0, -10, 30, 10) facing right,
		// (-10, -30, 10, 0) facing up and (-30, -10, 0, 10) facing left.
		case 1: n = new int[] { t, l, b, r }; break;
		case 2: n = new int[] { l, -b, r, -t }; break;
		case 3: n = new int[] { -b, l, -t, r }; break;
		default: n = new int[] { l, t, r, b };
		}
		return new short[] { (short) (n[0] + px), (short) (n[1] + py), (short) (n[2] + px),
				(short) (n[3] + py) };
	}

	/**
	 * Level and values from its character row: nType 0 sets them for nLevel, 1 is a level-up
	 * (more maxima, HP and MP refilled, the player's and the fairy's status points), 2 sets them
	 * for nLevel with bonus points for each level.
	 */
	void setLevel(int nLevel, int nType, int nValue, boolean bView) {
		MainDisp disp = game.disp;
		Vector t = disp.nCharacterData;
		int row = nByteData[4];
		// A level-up adds fixed steps: 20 maximum HP, 5 maximum MP, 2 attack and 1 defence.
		if (nType == 1) {
			nIntData[1] += 20;
			nShortData[6] += 5;
			nShortData[23] += 2;
			nShortData[12] += 1;
			if (this == game.player) {
				game.player.nStatusPoint += 5 * nValue;
				// the fairy grows with its owner, whose level UI_Pet shows as the fairy's
				game.player.nPetStatusPoint += 5 * nValue;
			}
		} else {
			// The values grow from the row's level-1 values; for example, level 3 from a row with
			// 100 HP gives a maximum of 100 + 2 * 20 = 140.
			int up = nLevel - 1;
			nIntData[1] = disp.vecGetSetData(t, row, 1, 0, null, false) + up * 20;
			nShortData[6] = (short) (disp.vecGetSetData(t, row, 2, 0, null, false) + up * 5);
			nShortData[23] = (short) (disp.vecGetSetData(t, row, 3, 0, null, false) + up * 2);
			nShortData[12] = (short) (disp.vecGetSetData(t, row, 4, 0, null, false) + up);
			nShortData[10] = nShortData[23];
			// Column 12 names a starting skill, which is learnt at level 1 with its cooldown
			// already full, so it can be used at once.
			int sk = disp.vecGetSetData(t, row, 12, 0, null, false);
			if (sk >= 0 && sk < nSkill.length) {
				nSkill[sk][1] = 1;
				nSkill[sk][3] = (byte) sk;
				nSkill[sk][2] = nSkill[sk][4] = (byte) disp.vecGetSetData(disp.nSkillData, sk, 4, 0, null, false);
			}
			// Setting the level directly resets all four attributes to 5, the hit interval to 1
			// and the base critical to 5.
			nShortData[7] = nShortData[8] = nShortData[9] = nShortData[24] = 5;
			nByteData[31] = nByteData[75] = 1;
			Critical = 5;
			// nType 2 grants 5 status points for each level above 1; for example, level 4 gives
			// 15.
			if (this == game.player && nType == 2)
				game.player.nStatusPoint = (short) (up * 5);
		}
		// Every path ends with HP and MP refilled to their maxima.
		nShortData[25] = (short) nLevel;
		nIntData[0] = nIntData[1];
		nShortData[4] = nShortData[6];
	}

	/** Whether its trigger of nType may fire: an NPC's talk (7) or an exit's touch (4), while the item is not gone. */
	boolean runTrigger(int nType, int nValue) {
		// Monsters never trigger.
		if (nByteData[2] == 1 || game.nItemInfo == null)
			return false;
		// The item info is indexed by map item id plus one, and its column 5 holds the trigger
		// type; an NPC status of 0 blocks the trigger.
		int[] info = game.nItemInfo[nByteData[8] + 1];
		return info.length > 5 && info[5] == nType
				&& game.getSetNPCStatus(-1, nByteData[8], 0, false) != 0;
	}

	/** The data word of frame nFrame of animation nAct (0 when it has none), masked by nType. */
	int fillKeyFrameData(int nAct, int nFrame, int nType) {
		if (nDrawPos == null)
			return 0;
		short[] anim = nDrawPos[nAct];
		// The frame index wraps modulo the animation length; a key frame of -1 reads as 0, and
		// only the low 24 bits are kept.
		int d = game.disp.getKeyFrameData(anim[nFrame % anim.length]);
		return d == -1 ? 0 : d & 0xffffff;
	}

	/** Hits the foes inside rect with attack row nType. */
	void RunAttack(short[] rect, int nAction, int nType) {
		attack(rect, nType, null);
	}

	/**
	 * Hits each foe inside rect (the player's side hits the monsters, the monsters the player) with
	 * attack row; those in done are passed over and those hit are added to it. Returns the hits.
	 */
	int attack(short[] rect, int row, Vector done) {
		XPlayer p = game.player;
		boolean ours = this == p || this == game.pet;
		int n = 0;
		// The player's side scans npcs from the end; a monster's side runs once, with the player
		// as its only target.
		for (int i = ours ? game.npcs.size() - 1 : 0; i >= 0; i--) {
			XObj o = ours ? (XObj) game.npcs.elementAt(i) : p;
			// The player's side only targets drawn monsters (kind 1), and done keeps one sweep
			// from hitting the same foe twice.
			if (ours && (o.nByteData[2] != 1 || o.nDrawPos == null) || done != null && done.contains(o))
				continue;
			if (o.inside(rect) && hit(o, row)) {
				n++;
				if (done != null)
					done.addElement(o);
			}
		}
		return n;
	}

	/** Whether its box meets rect. */
	boolean inside(short[] rect) {
		int w = (nObjSpeed >> 16) & 0xff, h = (nObjSpeed >> 24) & 0xff;
		int ox = nShortData[0] - w / 2, oy = nShortData[1] - h / 2;
		// The comparisons are strict, so boxes that only touch at an edge do not meet.
		return rect[0] < ox + w && ox < rect[2] && rect[1] < oy + h && oy < rect[3];
	}

	/**
	 * One blow of attack row on o, unless it is down, just hit, or (the player) flying: it may miss
	 * (o's miss %); the damage is the attack times the row's power (10 % more a skill level, 1 %
	 * more a combo hit of the player's side) less half o's defence (unless it pierces), at least
	 * 1, twice on a critical; the row's effect, and the attacker's stun, freeze and dot, may follow.
	 */
	boolean hit(XObj o, int row) {
		if (o.nIntData[0] <= 0 || o.unHitTime > 0 || o == game.player && GamesData.FlyCrossMap)
			return false;
		// The target becomes immune for 10 frames if it is the player and 4 otherwise, even when
		// the blow misses.
		o.unHitTime = (short) (o == game.player ? 10 : 4);
		if (game.getRand(100) < o.getMiss()) {
			o.nHurtNum.addElement(new int[] { -1, 20, 0 });
			return true;
		}
		int power = attackData(row, 6);
		// Rows above 0 are skills, and row r uses skill r - 1's level; for example, level 3 adds
		// 20 to the power.
		if (row > 0 && nSkill[row - 1][1] > 1)
			power += 10 * (nSkill[row - 1][1] - 1);
		// For example, attack 50 with power 120 gives 60.
		int dmg = getAttack() * power / 100;
		// The combo adds up to 100 %; a combo of 10 turns 60 into 66.
		if (this == game.player || this == game.pet)
			dmg = dmg * (100 + Math.min(game.player.Combo, 100)) / 100;
		// Without a pierce, half the target's defence is taken off; for example, 66 - 30 / 2 = 51.
		if (game.getRand(100) >= getPierce())
			dmg -= o.getDefence() / 2;
		if (dmg < 1)
			dmg = 1;
		// The floor of 1 applies before doubling, so a critical always does at least 2.
		boolean crit = game.getRand(100) < getCritical();
		if (crit)
			dmg *= 2;
		o.hurt(this, dmg, crit);
		// Effects only apply to a target that survives the blow.
		if (o.nIntData[0] > 0) {
			// Columns 10 and 11 of the row give the effect's slot and its chance in percent.
			if (attackData(row, 10) > 0 && game.getRand(100) < attackData(row, 11))
				o.effect(attackData(row, 10), dmg);
			if (game.getRand(100) < nEspecial[2])
				o.effect(8, dmg);
			if (game.getRand(100) < getFreeze())
				o.effect(9, dmg);
			if (game.getRand(100) < getDot())
				o.effect(10, dmg);
		}
		return true;
	}

	/**
	 * Loses dmg HP, its number shown; a monster hurt by the player's side counts in the combo and
	 * shows its name and HP bar. At 0 it falls; otherwise it flinches, unless attacking.
	 */
	void hurt(XObj from, int dmg, boolean crit) {
		game.disp.playSound2(21, 1);
		nIntData[0] = Math.max(0, nIntData[0] - dmg);
		nHurtNum.addElement(new int[] { dmg, 20, crit ? 1 : 0 });
		XPlayer p = game.player;
		if (this != p && nByteData[2] == 1) {
			// Being hit rouses a monster, so think chases the player even beyond its range.
			nByteData[13] = 1;
			if (from == p || from == game.pet) {
				p.Combo++;
				p.ComboTime = 40;
			}
			String[] name = { "" };
			// The name is read from column 0 of its character row through the one-element array.
			game.disp.vecGetSetData(game.disp.nCharacterData, nByteData[4], 0, 0, name, false);
			p.drawName = name[0] + " Lv." + nShortData[25];
			p.nHurtUi = p.hurtEnemyTime;
			game.nDrawHurtUI = true;
			p.enemyUI[0] = nIntData[0];
			p.enemyUI[1] = nIntData[1];
			p.enemyUI[2] = nShortData[25];
			p.enemyUI[3] = nByteData[4];
		}
		game.bUpdate |= 1;
		// change is reset so that the 20-frame death wait in update starts now.
		if (nIntData[0] == 0) {
			change = 0;
			setAction(nByteData[9], nByteData[11], 8);
			// Attacks and whirlwinds are not interrupted by the flinch.
			if (this != p && nByteData[2] == 1)
				game.gamesData.kill(this);
		} else if (nByteData[10] != 3 && nByteData[10] != 18)
			setAction(nByteData[9], nByteData[11], 5);
	}

	/** Starts timed state nEspecial[slot]: 8 stunned, 9 frozen (half speed, half as many blows), 10 dot, 12 confused. */
	void effect(int slot, int dmg) {
		// Stun lasts 30 frames and the other states 60; a new hit restarts the timer rather than
		// adding to it.
		nEspecial[slot] = (short) (slot == 8 ? 30 : 60);
		switch (slot) {
		case 8:
			setAction(nByteData[9], nByteData[11], 5);
			break;
		case 9:
			// Frozen speed halves with a floor of 1; for example, base 3 gives 1.
			nByteData[22] = (byte) Math.max(1, nByteData[32] / 2);
			// Doubling the hit interval doubles a monster's wait between swings in think.
			nByteData[75] = (byte) (nByteData[31] * 2);
			break;
		case 10:
			// Each dot tick does a quarter of the hit's damage, clamped to 1-127 to fit a byte;
			// for example, 30 gives 7.
			nByteData[43] = (byte) Math.min(127, Math.max(1, dmg / 4));
			break;
		}
	}

	/** Attack, as the status screens show it: the fairy's own, or the attack with the fairy's share when merged. */
	int getAttack() {
		XObj pet = game.pet;
		if (this == pet)
			return nShortData[10] + nShortData[7] * 2;
		// Each point of strength adds 2 attack.
		int a = nShortData[23] + nShortData[7] * 2;
		// The fairy's share is nSkill[15][1] tenths; for example, skill level 3 adds 30 % of the
		// fairy's attack.
		if (heti)
			a += (pet.nShortData[10] + pet.nShortData[7] * 2) * nSkill[15][1] / 10;
		return a;
	}

	/** Defence, as the status screens show it. */
	int getDefence() {
		// The sum of defence, agility and vitality is scaled by 100 %, plus 5 % per level of skill
		// 10 and 5 % more with addDefence; for example, 20 with skill level 2 gives 22.
		int d = ((addDefence ? 5 : 0) + 100 + 5 * nSkill[10][1])
				* (nShortData[12] + nShortData[8] + nShortData[9]) / 100;
		if (heti) {
			XObj pet = game.pet;
			d += (pet.nShortData[12] + pet.nShortData[8] + pet.nShortData[9]) * nSkill[15][1] / 10;
		}
		return d;
	}

	/** Critical %, as the status screens show it. */
	int getCritical() {
		// Agility adds 1 % for every 28 points, and spirit 1 % for every 14.
		int c = Critical + nShortData[8] / 28 + nShortData[24] / 14 + nEspecial[0] + scroll(6)
				+ nSkill[9][1];
		if (heti) {
			XObj pet = game.pet;
			c += (pet.Critical + pet.nShortData[8] / 28 + pet.nShortData[24] / 14 + pet.nEspecial[0])
					* nSkill[15][1] / 10;
		}
		return c;
	}

	int getMiss() {
		return nEspecial[1] + scroll(9) + nShortData[8] / 28;
	}

	int getFreeze() {
		return nEspecial[3] + nSkill[12][1] + scroll(5);
	}

	int getPierce() {
		return nEspecial[4] + scroll(7);
	}

	int getDot() {
		return nEspecial[5] + scroll(8);
	}

	/** Column col of the scroll enchanting the player's weapon, 0 without one. */
	int scroll(int col) {
		if (!(this instanceof XPlayer))
			return 0;
		XPlayer p = (XPlayer) this;
		// Slot 0 of nFurnishment is the weapon, and its column 4 holds the scroll; 0 or below
		// means no scroll.
		if (p.nFurnishment[0][4] <= 0)
			return 0;
		// The scroll's row is its id offset by nFMOffset, minus one.
		int v = game.disp.vecGetSetData(game.disp.nPotionsData, p.nFurnishment[0][4] + p.nFMOffset - 1,
				col, 0, null, false);
		// Negative table values count as 0.
		return v > 0 ? v : 0;
	}

	/**
	 * A monster's mind: within its range (character column 8) of the player, or once hit, it
	 * walks toward the player, round what blocks it, and next to the player swings when its blow
	 * would reach, then waits 20 frames; otherwise it stands.
	 */
	void think() {
		byte act = nByteData[10];
		// The attack wait counts down every frame, even while the monster is attacking or hurt.
		if (nByteData[14] > 0)
			nByteData[14]--;
		// No new decision is made while attacking, hurt or dead.
		if (act == 3 || act == 5 || act == 8)
			return;
		XPlayer p = game.player;
		int dx = p.nShortData[0] - nShortData[0], dy = p.nShortData[1] - nShortData[1];
		// It gives up when the player is down or flying, or when it is not roused and the player
		// is farther than its range, measured as |dx| + |dy|.
		if (p.nIntData[0] <= 0 || GamesData.FlyCrossMap
				|| nByteData[13] == 0 && Math.abs(dx) + Math.abs(dy) > charData(8)) {
			if (act != 0)
				setAction(nByteData[9], nByteData[11], 0);
			return;
		}
		// It heads along the larger axis; for example, dx 30 and dy -10 give right (1).
		int dir = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 1 : 3) : (dy > 0 ? 0 : 2);
		short[] np = game.getNewPos(nShortData[0], nShortData[1], 1, dir);
		// It swings only when one more pixel would touch the player and its row-0 box, placed on
		// itself facing that way, covers the player.
		if (touchesPlayer(np[0], np[1]) && p.inside(attackRect(0, dir, nShortData[0], nShortData[1]))) {
			if (nByteData[14] == 0) {
				setAction(dir, dir, 3);
				// The wait scales with the hit interval; for example, a frozen monster with
				// interval 2 waits 40 frames.
				nByteData[14] = (byte) (20 * nByteData[75]);
			} else if (act != 0 || nByteData[11] != dir)
				setAction(dir, dir, 0);
			return;
		}
		// While a detour runs, its stored direction replaces the direct one.
		if (nByteData[15] > 0) {
			nByteData[15]--;
			dir = nByteData[17];
		}
		if (act != 1 || nByteData[9] != dir)
			setAction(dir, dir, 1);
		int x = nShortData[0], y = nShortData[1];
		walk();
		// A position unchanged by walk means the way was blocked.
		if (x == nShortData[0] && y == nShortData[1]) {
			// blocked: across for a while, or the opposite way when that is blocked too
			if (nByteData[15] > 0)
				nByteData[17] = (byte) ((nByteData[17] + 2) % 4);
			else
				nByteData[17] = (byte) (dir == 1 || dir == 3 ? (dy >= 0 ? 0 : 2) : (dx >= 0 ? 1 : 3));
			// Every block restarts a 15-frame detour; across means sideways toward the player, so
			// a monster blocked going right with the player below turns down.
			nByteData[15] = 15;
		}
	}

	/**
	 * The fairy: it floats after the player and casts at the nearest monster its magic would
	 * reach (the magic's box moved along its way onto the monster) each learnt skill whose
	 * cooldown, counted in seconds in nSkill[i][4], is over.
	 */
	void follow() {
		XPlayer p = game.player;
		// It aims at a point 20 pixels up and left of the player.
		int tx = p.nShortData[0] - 20, ty = p.nShortData[1] - 20;
		int dx = tx - nShortData[0], dy = ty - nShortData[1];
		int sp = nByteData[22];
		// Beyond 240 pixels it jumps there at once; otherwise each axis moves by at most its
		// speed.
		if (Math.abs(dx) + Math.abs(dy) > 240)
			moveTo(tx, ty);
		else
			moveTo(nShortData[0] + Math.max(-sp, Math.min(sp, dx)),
					nShortData[1] + Math.max(-sp, Math.min(sp, dy)));
		// Cooldowns gain 1 every 20 frames of change, up to each skill's cooldown length.
		if (change % 20 == 0)
			for (int i = 0; i < nSkill.length; i++)
				if (nSkill[i][4] < nSkill[i][2])
					nSkill[i][4]++;
		for (int k = 0; k < nSkill.length; k++) {
			// Only learnt skills whose cooldown has run full are cast.
			if (nSkill[k][1] <= 0 || nSkill[k][2] <= 0 || nSkill[k][4] < nSkill[k][2])
				continue;
			// Skill id s uses attack row s + 1, and only monsters closer than 200 by |dx| + |dy|
			// count, with nearer ones replacing farther.
			int row = nSkill[k][3] + 1, best = 200;
			byte dir = -1;
			for (int i = 0; i < game.npcs.size(); i++) {
				XObj o = (XObj) game.npcs.elementAt(i);
				dx = o.nShortData[0] - nShortData[0];
				dy = o.nShortData[1] - nShortData[1];
				if (o.nByteData[2] != 1 || o.nIntData[0] <= 0 || Math.abs(dx) + Math.abs(dy) >= best)
					continue;
				byte d = (byte) (Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 1 : 3) : (dy > 0 ? 0 : 2));
				boolean v = d == 0 || d == 2;
				// The box is placed at the fairy's position along the cast axis and at the
				// monster's position across it, so a monster anywhere in that line can be reached.
				if (o.inside(attackRect(row, d, v ? nShortData[0] : o.nShortData[0],
						v ? o.nShortData[1] : nShortData[1]))) {
					dir = d;
					best = Math.abs(dx) + Math.abs(dy);
				}
			}
			// One cast per frame: a successful cast resets that skill's cooldown and ends the
			// turn.
			if (dir >= 0 && game.gamesData.Fin_UsedSkill(this, nSkill[k], dir)) {
				nSkill[k][4] = 0;
				return;
			}
		}
	}

	/** One frame: its timers, a monster's mind, its move, its blows, its animation. */
	void update() {
		change++;
		if (unHitTime > 0)
			unHitTime--;
		// Byte 47 counts down the level-up light drawn in draw.
		if (nByteData[47] > 0)
			nByteData[47]--;
		// Counting down keeps later indices valid when entries are removed.
		for (int i = nHurtNum.size() - 1; i >= 0; i--)
			if (--((int[]) nHurtNum.elementAt(i))[1] <= 0)
				nHurtNum.removeElementAt(i);
		// Slots 8 to 13 are timers; the end of a freeze restores the speed and hit interval.
		for (int k = 8; k < 14; k++)
			if (nEspecial[k] > 0) {
				nEspecial[k]--;
				if (k == 9 && nEspecial[k] == 0) {
					nByteData[22] = nByteData[32];
					nByteData[75] = nByteData[31];
				}
				// a dot tick each 20 frames
				if (k == 10 && nEspecial[k] % 20 == 0 && nIntData[0] > 0)
					hurt(null, nByteData[43], false);
			}
		byte act = nByteData[10];
		if (act == 8) {
			// After 20 frames dead, the player's death greys the screen unless the game is already
			// over, and any other object leaves the npc list.
			if (this == game.player && change >= 20 && !game.bOver) {
				destory();
				game.disp.GrayScreen = true;
			} else if (this != game.player && change >= 20)
				game.npcs.removeElement(this);
		}
		// Monsters other than the player think, which may make them walk; everything else walks
		// only in action 1.
		if (nByteData[2] == 1 && this != game.player)
			think();
		else if (act == 1)
			walk();
		// The action is re-read because think or walk may have changed it.
		act = nByteData[10];
		if (act == 11 || act == 18)
			WhirlwindMove(this == game.player ? 1 : 0, act);
		// A spin counts byte 16 down, then ends in hover when the player flies across maps and in
		// idle otherwise.
		if (act == 18 && nByteData[16] > 0 && --nByteData[16] == 0)
			setAction(nByteData[9], nByteData[11], GamesData.FlyCrossMap && this == game.player ? 12 : 0);
		// Objects with no pictures stop here, with no blows or animation.
		if (nDrawPos == null)
			return;
		act = nByteData[10];
		// Blows land on frames whose key data has bit 1 set; the box list holds groups of four
		// values, each moved to the object's position.
		if (act == 3 && ((fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1) & 1) == 1)
			for (int i = 0; i < nAttRect.length / 4; i++)
				RunAttack(new short[] { (short) (nAttRect[i * 4] + nShortData[0]),
						(short) (nAttRect[i * 4 + 1] + nShortData[1]),
						(short) (nAttRect[i * 4 + 2] + nShortData[0]),
						(short) (nAttRect[i * 4 + 3] + nShortData[1]) }, 3, attackType);
		short[] anim = nDrawPos[nByteData[7]];
		// Nothing more happens until the animation passes its last frame.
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
			// The death pose stays on its last frame.
			nByteData[6] = (byte) (anim.length - 1);
			break;
		case 5:
			// While stunned, the hurt animation loops.
			if (nEspecial[8] > 0)
				nByteData[6] = 0;
			else
				setAction(nByteData[9], nByteData[11], 0);
			break;
		default:
			nByteData[6] = 0;
		}
	}

	/** Its current frame, the view at (vx, vy); the player's level-up light above it; its damage numbers rising. */
	void draw(Graphics g, int vx, int vy) {
		if (nDrawPos == null)
			return;
		int x = nShortData[0] - vx, y = nShortData[1] - vy;
		// Objects more than 80 pixels off screen are skipped.
		if (x < -80 || y < -80 || x > MainDisp.decWidth + 80 || y > MainDisp.decHeight + 80)
			return;
		game.disp.drawFrame(g, nDrawPos[nByteData[7]], x, y, nByteData[6], -1, null);
		if (nByteData[47] > 0) {
			// The light uses animation 1 of object type game.nObjItem[0][1], its frame rising as
			// byte 47 counts down.
			short[] fx = game.disp.nObjPos[game.nObjItem[0][1]][1];
			game.disp.drawFrame(g, fx, x, y, fx.length - nByteData[47], -1, null);
		}
		for (int i = 0; i < nHurtNum.size(); i++) {
			int[] n = (int[]) nHurtNum.elementAt(i);
			// Numbers rise 2 pixels a frame from 44 pixels above the object; for example, 5 frames
			// in (15 left) the number sits 54 pixels above.
			int ny = y - 44 - (20 - n[1]) * 2;
			// A damage of -1 marks a miss, and criticals use the large digits.
			if (n[0] < 0)
				MainDisp.draw5DString("Miss", x, ny, g, 0xfefefe, 0, Graphics.TOP | Graphics.HCENTER);
			else
				game.disp.Fin_DrawDigits(g, n[2] == 1 ? game.disp.uiBigNumValue : game.disp.uiNumValue, x,
						ny, 0, "" + n[0], null);
		}
	}
}

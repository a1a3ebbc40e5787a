package yc;

import java.util.Vector;

// Every object on a map (player, pet, NPC, monster): its data arrays, actions, movement, attack
// and triggers.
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

	void init(boolean bSet) {
	}

	void reset() {
	}

	void destory() {
	}

	void doKey(int nKey, boolean bSet, int nPoint) {
	}

	boolean WhirlwindMove(int nClass, byte ns) {
		return false;
	}

	void setAction(int nDir, int nFace, int nAction) {
	}

	void setLevel(int nLevel, int nType, int nValue, boolean bView) {
	}

	boolean runTrigger(int nType, int nValue) {
		return false;
	}

	int fillKeyFrameData(int nAct, int nFrame, int nType) {
		return 0;
	}

	void RunAttack(short[] rect, int nAction, int nType) {
	}
}

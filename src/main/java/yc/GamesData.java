package yc;

import java.util.Vector;

// The game's shared tables and rules: bag counter, skills, dropped goods, flight and the spells
// in flight.
public class GamesData {
	static boolean FlyCrossMap;

	Vector magics = new Vector();
	Vector downGoods = new Vector();
	byte[][] nGoodsXY;

	boolean GoodsCounter(int id, int type, int nValue, boolean bSet) {
		return false;
	}

	boolean Fin_UsedSkill(XObj obj, byte[] skill, byte nDir) {
		return false;
	}

	byte SkillType(byte id) {
		return 0;
	}

	void FlyCrossMap(int nDir) {
	}
}

package yc;

import sevn.android.api.lcdui.Graphics;

// The base of the in-game menu screens (UI_*): the shared cursor and list state, the goods lists,
// the action buttons and the softkey labels.
public class GameUI {
	static byte nDrawClass = -1;
	static byte nUILayer;
	static byte nUIOldStatus;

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
	byte[] nByteDataWH = new byte[3];
	short[][] nTempGoods;
	short[][] nTempNoEquipGoods;
	short[] nTempEquipGoodsID;
	short[] nTempCombineGoodsID;
	String[] ItemStr;
	String[] ItemStrVaule;
	byte[] Button = new byte[0];
	byte[] ButtonType = new byte[10];

	// the change a compared item would make to each stat
	short AddHp, AddMp, AddAtk, AddDef, AddMiss, AddCri, AddPojia, AddStun, AddFreeze, AddDot;

	GameUI(Games g) {
		game = g;
		disp = g.disp;
	}

	void drawUI(Graphics g, int ns) {
	}

	void doKey(int nKey, int ns, int nPoint) {
	}

	/** The left softkey label at bottom-left and the right one at bottom-right, at height y. */
	static void drawCommand(Graphics g, String left, String right, int x, int y, int color) {
		drawLabel(g, left, x, y, Graphics.LEFT | Graphics.BOTTOM, color);
		drawLabel(g, right, MainDisp.decWidth - x, y, Graphics.RIGHT | Graphics.BOTTOM, color);
	}

	private static void drawLabel(Graphics g, String str, int x, int y, int anchor, int color) {
		if (str == null || str.length() == 0)
			return;
		g.setColor(0);
		g.drawString(str, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(str, x, y, anchor);
	}

	void drawRole(Graphics g, int nClass, int nFrame) {
	}

	void drawButton(Graphics g, int px, int py, int nType) {
	}

	void drawAttribute(Graphics g, int px, int py, String str, int nFrame, boolean bLeft) {
	}

	void PointBar(int px, int py) {
	}

	void InterfaceSwitch(int nKey, int nClass) {
	}

	void ExitGameUI() {
	}

	void resetButton() {
	}

	int getHeightOrWidth(int nClass1, int nPic1, int nClass2, int nPic2, boolean bHeight) {
		return 0;
	}

	int NextSel(int nSel, int nRows, int nCols, int nMax, int nKey) {
		return nSel;
	}

	void getSetTempGoods(int nType, int nClass) {
	}

	short getTotalGoods(int nType) {
		return 0;
	}

	byte checkHole(int id) {
		return 0;
	}

	short[][] NeedItemAmount(int id) {
		return new short[3][5];
	}

	void compareItem(short[] goods) {
	}

	void changeItem(short[] goods, int nType, int nSlot, boolean bSet) {
	}

	void offloadItem(int id, int nType, int nSign, int nValue) {
	}

	void addGoods(short[] goods, int nValue) {
	}

	void deleteItem(int id, int nType, int nValue, int nKind, int n4, int n5, int n6, int n7,
			int n8, int n9) {
	}
}

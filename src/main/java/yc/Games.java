package yc;

import java.util.Random;
import java.util.Vector;

import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;

// The world: the loaded map, its objects, the player and pet, the game status, tasks, titles and
// the SMS points; run and draw are its frame.
public class Games {
	static String smsPoint_detail;

	MainDisp disp;
	GamesData gamesData;
	XPlayer player;
	XObj pet;

	// the map, filled by MainDisp.resLoadMap
	int TollGate = -1;
	String strName;
	short[] dibInfo;
	short[] frameInfo;
	byte[] mapInfo;
	int[] nMask;
	short[] mapItem;
	short[][] nObjItem = new short[2][];
	String[][] strItemInfo;
	int[][] nItemInfo;
	int[][] nMapData;
	short[] nWorkData = new short[12];
	Vector drawObjs = new Vector();
	Vector buildings = new Vector();
	Vector npcs = new Vector();
	byte[][] nNPCStatus;

	BufferMap bufferMap;
	Image miniMapBuffer1;
	Image miniMapBuffer2;
	byte miniMapSize;
	short[] nUiWorkClip;

	// status, input and screens
	int[] nGameStatus = new int[1];
	byte bUpdate;
	boolean inUI;
	Vector nother = new Vector();
	Vector triggerVector = new Vector();
	boolean ScreenCenter;
	boolean gameOver;
	boolean bOver;
	boolean nDrawGetGoods;
	boolean nDrawHurtUI;
	boolean drawClock;
	int ClockTime;
	byte[] AutoDrink = new byte[2];
	String[] StrWords;

	// tasks and titles
	short[][] nGameTask;
	byte nTaskType = -1;
	byte nTaskMap;
	String[] nTitleName;
	String[] nTitleInfo;
	byte[] nTitle;
	short TitlePoint;
	boolean showTitle;
	int showTitleIndex;
	int showTitleName;
	byte[] GuanJun = new byte[8];
	short useRedItemTime;
	short useBlueItemTime;
	short combinTime;

	private Random random = new Random();

	public Games(MainDisp disp, int maps) {
		this.disp = disp;
		nNPCStatus = new byte[maps][];
		gamesData = new GamesData();
	}

	int getRand(int n) {
		return n > 0 ? random.nextInt(n) : 0;
	}

	boolean newGame() {
		return false;
	}

	boolean quitGame() {
		return false;
	}

	/** One frame of play; true leaves the game for the main menu. */
	boolean run(int nKey, int nPoint) {
		return false;
	}

	void draw(Graphics g) {
	}

	boolean isMenuHide() {
		return false;
	}

	int getSetStatus(int id, int nValue, boolean bSet) {
		return 0;
	}

	byte getSetNPCStatus(int nMap, int id, int nValue, boolean bSet) {
		return 0;
	}

	int getKey(int nPoint) {
		return 0;
	}

	short[] getNewPos(int px, int py, int nSpeed, int nDir) {
		return new short[] { (short) px, (short) py };
	}

	XObj passAble(int px, int py, int w, int h, XObj obj, boolean bSet, short[] rect, int nType) {
		return null;
	}

	short[] posToGrid(int px, int py, short[] grid, boolean bSet) {
		return new short[2];
	}

	void gridToPos(int x, int y, short[] pos) {
	}

	void initMiniMap() {
	}

	byte ItemAmount(int id, boolean bEquip, boolean bAll) {
		return 0;
	}

	int CountAdd(int nLevel) {
		return 0;
	}

	void CheckTitleLevel(int id, boolean bSet) {
	}

	void smsDetailInit() {
	}

	SmsStatus get_preSMS_status(int id) {
		return new SmsStatus();
	}
}

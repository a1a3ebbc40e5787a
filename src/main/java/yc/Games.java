/*
 * Holds one play session's world and drives it frame by frame through run for input and logic and
 * draw for the picture. run dispatches on the state that getSetStatus keeps in nGameStatus[1]:
 * free play moves the player, NPCs and gamesData; the menu and task map pass keys to GameUI
 * screens; state 18 runs queued GameShare triggers one per frame. loadMap rebuilds the map's
 * objects from nItemInfo and nNPCStatus and clears per-map lists, so it needs player and pet from
 * newPlayer. Pixels and cells convert through mapInfo's cell vectors in posToGrid and gridToPos,
 * which passAble and the minimap rely on.
 */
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
	// 0, 1 the view's left and top; 8, 9 the map's size in pixels, 10, 11 in cells
	short[] nWorkData = new short[12];
	Vector drawObjs = new Vector();
	Vector buildings = new Vector();
	Vector npcs = new Vector();
	/**
	 * One status array per map; a null array makes every item of that map read as present.
	 */
	byte[][] nNPCStatus;

	BufferMap bufferMap;
	Image miniMapBuffer1;
	Image miniMapBuffer2;
	byte miniMapSize;
	short[] nUiWorkClip;

	// 0 the frame counter, 1 the game's state (getSetStatus id 0), 2 status id 2
	int[] nGameStatus = new int[3];
	byte bUpdate;
	boolean inUI;
	Vector overlayUIs = new Vector();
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
	// which guides have run: status, skill, equip, combine, enchant, enhance, fairy
	byte[] nGuide = new byte[7];

	// the screens of the in-game menu, by GameUI.nDrawClass
	private GameUI[] menus = new GameUI[10];
	private Random random = new Random();

	public Games(MainDisp disp, int maps) {
		this.disp = disp;
		// Only the outer array is made here; each map's status array stays null.
		nNPCStatus = new byte[maps][];
		gamesData = new GamesData(this);
	}

	int getRand(int n) {
		// n of 0 or below gives 0 instead of reaching Random.nextInt.
		return n > 0 ? random.nextInt(n) : 0;
	}

	/** Starts at the first map's start cell with a new hero, fresh tasks and titles. */
	boolean newGame() {
		disp.resLoadTri(true);
		newPlayer();
		GamesData.FlyCrossMap = false;
		// One row of five shorts per task, all zero, so state 0 means not yet started.
		nGameTask = new short[(disp.nTaskData.size() - 2) / 2][5];
		nTitle = new byte[nTitleName.length];
		TitlePoint = 0;
		nGuide = new byte[7];
		// Map 0 with px -1 puts the player on the start cell; title 0 is then won at once, since
		// bSet true wins its default case.
		loadMap(0, -1, -1);
		CheckTitleLevel(0, true);
		return true;
	}

	/** A new hero and fairy with their arrays sized by the tables. */
	void newPlayer() {
		disp.Fin_LoadData();
		StrWords = MainDisp.splitString(disp.strGameData[MainDisp.IDS_STRING], '\n');
		nTitleName = MainDisp.splitString(disp.strGameData[14], '\n');
		nTitleInfo = MainDisp.splitString(disp.strGameData[15], '\n');
		player = new XPlayer(this);
		// Potions fill the first rows of nArrayGoods and items follow, so nGoodsOffset, the potion
		// count, is where items start.
		player.nGoodsOffset = (short) ((disp.nPotionsData.size() - 2) / 2);
		player.nArrayGoods = new short[player.nGoodsOffset + (disp.nItemData.size() - 2) / 2][5];
		player.nPetGoods = new short[Math.max(1, (disp.nPetData.size() - 2) / 2)][5];
		for (int i = 0; i < player.nSkill.length; i++) {
			player.nSkill[i][2] = (byte) disp.vecGetSetData(disp.nSkillData, i, 4, 0, null, false);
			player.nSkill[i][3] = (byte) disp.vecGetSetData(disp.nSkillData, i, 1, 0, null, false);
			player.nSkill[i][5] = (byte) disp.vecGetSetData(disp.nSkillData, i, 8, 0, null, false);
			// Skill column 4 goes into both [2] and [4], so both start equal.
			player.nSkill[i][4] = player.nSkill[i][2];
		}
		player.reset();
		pet = new XObj(this);
		pet.init(false);
		pet.setType(3, 3);
		pet.setLevel(1, 0, 0, false);
		ScreenCenter = false;
		gameOver = bOver = false;
		getSetStatus(0, 4, true);
	}

	/**
	 * Loads map id and puts the player at pixel (px, py), or at the map's start cell when px is
	 * negative: the loading screen, the map's objects, its music.
	 */
	void loadMap(int id, int px, int py) {
		TollGate = id;
		disp.resLoadMap(id, this, false);
		disp.resetDib(null, null, 2);
		// Row 0 of nItemInfo is no object; row i becomes object i - 1, skipped when its stored
		// status is 0 (gone).
		for (int i = 1; i < nItemInfo.length; i++) {
			int[] info = nItemInfo[i];
			if (getSetNPCStatus(-1, i - 1, 0, false) == 0)
				continue;
			XObj obj = new XObj(this);
			obj.init(false);
			obj.nByteData[8] = (byte) (i - 1);
			obj.nByteData[2] = (byte) info[0];
			// Type 1 items take column 5 for setType and column 6 for setLevel; every other type
			// uses 1.
			obj.setType(info[1], info[0] == 1 ? info[5] : 1);
			gridToPos(info[2], info[3], obj.nShortData);
			obj.setAction(info[4], info[4], 0);
			if (info[0] == 1)
				obj.setLevel(info[6], 0, 0, false);
			npcs.addElement(obj);
		}
		if (px < 0)
			gridToPos(mapInfo[0], mapInfo[1], player.nShortData);
		else {
			player.nShortData[0] = (short) px;
			player.nShortData[1] = (short) py;
		}
		// The cell is kept inside the map, so a start outside it still gives a valid cell for the
		// minimap marker.
		short[] ps = posToGrid(player.nShortData[0], player.nShortData[1], null, true);
		player.nByteData[0] = (byte) ps[0];
		player.nByteData[1] = (byte) ps[1];
		// A flight arriving on the map starts action 12 instead of 0.
		player.setAction(player.nByteData[9], player.nByteData[11], GamesData.FlyCrossMap ? 12 : 0);
		pet.nShortData[0] = player.nShortData[0];
		pet.nShortData[1] = player.nShortData[1];
		// Dropped goods, magics and waiting triggers belong to the old map and are emptied before
		// the new buffers are built.
		gamesData.downGoods.removeAllElements();
		gamesData.magics.removeAllElements();
		triggerVector.removeAllElements();
		bufferMap = new BufferMap(this);
		bufferMap.init();
		initMiniMap();
		ScreenCenter = false;
		// ScreenCenter is cleared first so that moveView follows the player to the new spot.
		moveView();
		player.setVillage(id);
		if (id < disp.sound.length)
			disp.playSound(disp.sound[id], -1);
		bUpdate = 0x7f;
	}

	/** Leaves the game for the main menu, as MainDisp does when run returns true. */
	boolean quitGame() {
		disp.freeMap(this);
		bufferMap = null;
		miniMapBuffer1 = miniMapBuffer2 = null;
		Dialog.getInstance(this).freeDialog();
		player = null;
		for (int i = 0; i < gamesData.magics.size(); i++)
			((Magic) gamesData.magics.elementAt(i)).nPos[3] = -1;
		disp.Fin_freeData();
		return true;
	}

	/** One frame of play; true leaves the game for the main menu. */
	boolean run(int nKey, int nPoint) {
		nGameStatus[0]++;
		// A purchase in nSMSPaid is granted once, on the first frame with a player, then cleared
		// to -1.
		if (nSMSPaid >= 0 && player != null) {
			grant(nSMSPaid);
			nSMSPaid = -1;
		}
		// the 30,000 gold that GameActivity.rateGame promises, once its OK has rated
		if (com.seltenor.sevn.game.GameActivity.gameRated && player != null) {
			com.seltenor.sevn.game.GameActivity.gameRated = false;
			player.addObj(30000, 4, 0, true);
		}
		// While bOver is set, the over screen takes every frame and the state switch is not
		// reached.
		if (bOver)
			return gamesData.runOver(nKey, nPoint);
		switch (getSetStatus(0, 0, false)) {
		case 4:
			play(nKey, nPoint);
			break;
		case 6:
			// The menu gets only frames with a key or tap.
			if (nKey != 0 || nPoint != 0)
				menu().runKey(nKey, 6, nPoint);
			break;
		case 10:
			if (overlayUIs.size() > 0 && (nKey != 0 || nPoint != 0))
				((GameUI) overlayUIs.lastElement()).runKey(nKey, 10, nPoint);
			break;
		case 18:
			if (triggerVector.size() > 0) {
				// One trigger runs per frame, first queued first; once the queue is empty and the
				// trigger left the state at 18, the state returns to disp.nSaveStatus.
				GameShare share = (GameShare) triggerVector.firstElement();
				triggerVector.removeElementAt(0);
				share.run(this);
			}
			if (triggerVector.size() == 0 && getSetStatus(0, 0, false) == 18)
				getSetStatus(0, disp.nSaveStatus, true);
			// Keys are cleared on every trigger frame, so none carries into the state that
			// follows.
			disp.clearKey();
			break;
		}
		return false;
	}

	/** Free play: the player's keys, the objects, the view and the timers. */
	private void play(int nKey, int nPoint) {
		if (nKey == MainDisp.KEY_SOFTKEY1 || nKey == MainDisp.KEY_MENU) {
			// MainDisp opens the menu for a key held; a guide's scripted key opens it here
			if (guiding())
				getSetStatus(0, 6, true);
			return;
		}
		// Guides are checked before the player moves, and only when none is running.
		startGuides();
		int act = player.nByteData[10];
		player.doKey(nKey, act == 1 || act == 11, nPoint);
		// Skill timers count down by one per frame of play and stop at 0.
		for (int i = 0; i < player.SkillTimer.length; i++)
			if (player.SkillTimer[i] > 0)
				player.SkillTimer[i]--;
		player.update();
		// Going from the end keeps the indices still to visit valid if an update removes its own
		// entry.
		for (int i = npcs.size() - 1; i >= 0; i--)
			((XObj) npcs.elementAt(i)).update();
		gamesData.update();
		// nGoodsWord holds entries in pairs. The second entry's [0] drops by one each frame, and
		// once it passes decHeight - 70 the first pair is removed.
		if (player.nGoodsWord.size() > 1) {
			int[] pos = (int[]) player.nGoodsWord.elementAt(1);
			if (--pos[0] < MainDisp.decHeight - 30 - 40) {
				player.nGoodsWord.removeElementAt(0);
				player.nGoodsWord.removeElementAt(0);
			}
		}
		if (drawClock && ClockTime > 0)
			ClockTime--;
		moveView();
	}

	/**
	 * Each guide starts once, the first time what it teaches is at hand: status points, skill
	 * points, equipment, materials, an enchant scroll, an enhance stone, fairy points (once the
	 * fairy comes at the player's call).
	 */
	private boolean guiding() {
		XPlayer p = player;
		return p.StatusGuide || p.SkillGuide || p.EquipGuide || p.CombineGuide || p.FMGuide
				|| p.JingLianGuide || p.PetGuide;
	}

	private void startGuides() {
		XPlayer p = player;
		if (guiding())
			return;
		boolean equip = false, material = false, scroll = false, stone = false;
		// Bag goods typed from TypeWeapon to TypeWinds count as equipment; materials count whether
		// in the bag or among held items.
		for (int i = 0; i < p.nGoods.size(); i++) {
			short type = ((short[]) p.nGoods.elementAt(i))[3];
			equip |= type >= disp.TypeWeapon && type <= disp.TypeWinds;
			material |= type == disp.TypeSucai;
		}
		for (int i = 0; i < p.nArrayGoods.length; i++)
			if (p.nArrayGoods[i][2] > 0) {
				scroll |= p.nArrayGoods[i][3] == disp.TypeFm;
				stone |= p.nArrayGoods[i][3] == disp.TypeJinglian;
				material |= p.nArrayGoods[i][3] == disp.TypeSucai;
			}
		boolean[] now = { p.nStatusPoint > 0, p.nSkillValue > 0, equip, material, scroll, stone,
				p.petZhaohuan && p.nPetStatusPoint > 0 };
		// the screen each guide talks about, where its first key opens the menu
		byte[] screen = { 0, 2, 1, 3, 1, 1, 6 };
		// Only the first newly ready guide starts per frame, and nGuide keeps it from ever
		// starting again. With status points and equipment both ready, the status guide starts now
		// and the equipment guide on a later frame, after the first has ended.
		for (int k = 0; k < now.length; k++)
			if (now[k] && nGuide[k] == 0) {
				nGuide[k] = 1;
				GameUI.nDrawClass = screen[k];
				switch (k) {
				case 0: p.StatusGuide = true; p.StatusGuideTime = 0; break;
				case 1: p.SkillGuide = true; p.SkillGuideTime = 0; break;
				case 2: p.EquipGuide = true; p.EquipGuideTime = 0; break;
				case 3: p.CombineGuide = true; p.CombineGuideTime = 0; break;
				case 4: p.FMGuide = true; p.FMGuideTime = 0; break;
				case 5: p.JingLianGuide = true; p.JingLianGuideTime = 0; break;
				default: p.PetGuide = true; p.PetGuideTime = 0;
				}
				return;
			}
	}

	/** The view follows the player inside the map, unless ScreenCenter holds it. */
	void moveView() {
		if (ScreenCenter || player == null)
			return;
		// Left edge = player x - half the screen, clamped to 0..mapWidth - decWidth: for a
		// 1000-wide map, a 480 screen and x 900, 660 becomes 520. On a map narrower than the
		// screen it is 0.
		nWorkData[0] = (short) Math.max(0, Math.min(nWorkData[8] - MainDisp.decWidth,
				player.nShortData[0] - MainDisp.decWidth / 2));
		nWorkData[1] = (short) Math.max(0, Math.min(nWorkData[9] - MainDisp.decHeight,
				player.nShortData[1] - MainDisp.decHeight / 2));
	}

	/** The in-game menu's screen for GameUI.nDrawClass, made the first time it shows. */
	GameUI menu() {
		if (GameUI.nDrawClass < 0)
			GameUI.nDrawClass = 0;
		int n = GameUI.nDrawClass;
		if (menus[n] == null) {
			// Class 9 and above reach the default case and get UI_SMS.
			switch (n) {
			case 0: menus[n] = new UI_Status(this); break;
			case 1: menus[n] = new UI_Goods(this); break;
			case 2: menus[n] = new UI_Skill(this); break;
			case 3: menus[n] = new UI_Combining(this); break;
			case 4: menus[n] = new UI_Map(this); break;
			case 5: menus[n] = new UI_Task(this); break;
			case 6: menus[n] = new UI_Pet(this); break;
			case 7: menus[n] = new UI_Title(this); break;
			case 8: menus[n] = new UI_System(this); break;
			default: menus[n] = new UI_SMS(this); break;
			}
			GameUI.nDrawClass = (byte) n;
		}
		return menus[n];
	}

	void draw(Graphics g) {
		if (player == null || nMapData == null)
			return;
		int vx = nWorkData[0], vy = nWorkData[1];
		g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
		g.setColor(0);
		g.fillRect(0, 0, MainDisp.decWidth, MainDisp.decHeight);
		// The background goes first at the view offset; objects, goods and magics go over it, and
		// the HUD, minimap and menu go last.
		bufferMap.draw(g, vx, vy);
		// objects in depth order
		drawObjs.removeAllElements();
		for (int i = 0; i < npcs.size(); i++)
			insertByDepth((XObj) npcs.elementAt(i));
		// The pet is drawn only while summoned and petDraw is set.
		if (player.petZhaohuan && player.petDraw)
			insertByDepth(pet);
		insertByDepth(player);
		gamesData.drawGoods(g, vx, vy);
		for (int i = 0; i < drawObjs.size(); i++)
			((XObj) drawObjs.elementAt(i)).draw(g, vx, vy);
		gamesData.drawMagics(g, vx, vy);
		drawObjs.removeAllElements();
		player.drawUI(g);
		gamesData.drawHurtUI(g);
		drawMiniMap(g);
		switch (getSetStatus(0, 0, false)) {
		case 6:
			menu().drawUI(g, 6);
			break;
		case 10:
			if (overlayUIs.size() > 0)
				((GameUI) overlayUIs.lastElement()).drawUI(g, 10);
			break;
		}
		if (bOver)
			gamesData.drawOver(g);
	}

	private void insertByDepth(XObj obj) {
		// Insertion by y: the object goes after every one whose y isn't greater, so lower objects
		// draw later over higher ones and equal y keeps arrival order.
		int i = drawObjs.size();
		while (i > 0 && ((XObj) drawObjs.elementAt(i - 1)).nShortData[1] > obj.nShortData[1])
			i--;
		drawObjs.insertElementAt(obj, i);
	}

	/** The menu and softkeys are off while anything but free play is on show. */
	boolean isMenuHide() {
		return bOver || getSetStatus(0, 0, false) != 4;
	}

	/** Id 0 is the game's state (4 play, 6 menu, 10 task map, 18 trigger); opening 6 shows the menu. */
	int getSetStatus(int id, int nValue, boolean bSet) {
		// Id 0 uses slot 1 and any other id slot 2; slot 0 is the frame counter.
		int i = id == 0 ? 1 : 2;
		if (bSet) {
			nGameStatus[i] = nValue;
			if (id == 0 && nValue == 6) {
				// the screens read the game when made, so each opening makes them anew
				menus = new GameUI[10];
				inUI = true;
				GameUI.nUILayer = 0;
			}
		}
		return nGameStatus[i];
	}

	/** The state of item id of map nMap (the current map when nMap < 0): 0 gone, 1 new, then its own. */
	byte getSetNPCStatus(int nMap, int id, int nValue, boolean bSet) {
		byte[] status = nNPCStatus[nMap < 0 ? TollGate : nMap];
		// A missing array or an out-of-range id reads as 1 (present) and stores nothing.
		if (status == null || id < 0 || id >= status.length)
			return 1;
		if (bSet)
			status[id] = (byte) nValue;
		return status[id];
	}

	/**
	 * A tap in play becomes a key: the HUD's skill buttons fire their skills, its potion buttons
	 * drink, the quick save and rate buttons, a tap on the player attacks, elsewhere the player
	 * walks toward the tap.
	 */
	int getKey(int nPoint) {
		// nPoint packs screen x in its high 16 bits and y in its low 16, each scaled to the
		// drawing size: x 960 on a 1920-wide screen with decWidth 800 gives 400.
		int px = (int) ((nPoint >> 16) * MainDisp.decWidth / (float) MainDisp.screenWidth);
		int py = (int) ((nPoint & 0xffff) * MainDisp.decHeight / (float) MainDisp.screenHeight);
		int[] keys = { MainDisp.KEY_NUM1, MainDisp.KEY_NUM3, MainDisp.KEY_NUM7, MainDisp.KEY_NUM9, MainDisp.KEY_STAR };
		// The five skill buttons are pieces 3-7 of uiSTRole frame 0, anchored at the bottom-right
		// corner, and each is hit within 22 pixels either way.
		for (int i = 0; i < 5; i++)
			if (near(disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight,
					0, 3 + i), px, py, 22))
				return keys[i];
		for (int i = 0; i < 2; i++)
			if (near(disp.Fin_getFrame(null, disp.uiSTRole, 0, MainDisp.decHeight, 0, 9 + i), px,
					py, 20)) {
				// Button 0 drinks from rows 0-3 and button 1 from rows 4-7; the pointer is cleared
				// so the tap isn't read again.
				drinkPotion(i * 4);
				disp.clearPointer();
				return 0;
			}
		if (near(disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, 0, 0, 15), px, py, 22))
			return 123;
		// The rate button answers only while GameActivity.hasRated is false.
		if (!com.seltenor.sevn.game.GameActivity.hasRated
				&& near(disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, 0, 0, 12), px, py, 22))
			return 150;
		int dx = px - (player.nShortData[0] - nWorkData[0]);
		int dy = py - (player.nShortData[1] - nWorkData[1]);
		// A tap within 24 pixels across and 30 up or down of the player attacks. Otherwise the
		// larger distance picks the direction, so dx 50 with dy -80 gives up.
		if (Math.abs(dx) < 24 && Math.abs(dy) < 30)
			return MainDisp.KEY_SOFTKEY3;
		if (Math.abs(dx) > Math.abs(dy))
			return dx > 0 ? MainDisp.KEY_RIGHT_ARROW : MainDisp.KEY_LEFT_ARROW;
		return dy > 0 ? MainDisp.KEY_DOWN_ARROW : MainDisp.KEY_UP_ARROW;
	}

	private static boolean near(short[] p, int px, int py, int r) {
		return p != null && Math.abs(px - p[0]) <= r && Math.abs(py - p[1]) <= r;
	}

	/** Drinks the first potion held among the four rows from first. */
	boolean drinkPotion(int first) {
		for (int j = first; j < first + 4; j++)
			if (player.nArrayGoods[j][2] > 0 && player.usedItem(j)) {
				player.addObj(j, 6, -1, false);
				disp.playSound2(25, 1);
				return true;
			}
		return false;
	}

	/** One step of nSpeed pixels in direction nDir: 0 down, 1 right, 2 up, 3 left. */
	short[] getNewPos(int px, int py, int nSpeed, int nDir) {
		switch (nDir) {
		case 0: py += nSpeed; break;
		case 1: px += nSpeed; break;
		case 2: py -= nSpeed; break;
		default: px -= nSpeed; break;
		}
		return new short[] { (short) px, (short) py };
	}

	/**
	 * Whether a w by h box centred at (px, py) may stand there. nType bit 0 tests the map (edges
	 * and blocking cells: the mover itself is returned), bit 1 the objects (the one in the way is
	 * returned; with bSet, trigger zones without pictures too). rect, when given, is the box.
	 * Null means free.
	 */
	XObj passAble(int px, int py, int w, int h, XObj obj, boolean bSet, short[] rect, int nType) {
		// Without rect, the box runs from the centre less half of w and h, and r and b are
		// exclusive edges.
		int l = rect != null ? rect[0] : px - w / 2, t = rect != null ? rect[1] : py - h / 2;
		int r = rect != null ? rect[2] : l + w, b = rect != null ? rect[3] : t + h;
		// the flying player passes over all but the map's edges and its exits
		boolean fly = obj == player && GamesData.FlyCrossMap;
		if ((nType & 1) != 0) {
			if (l < 0 || t < 0 || r > nWorkData[8] || b > nWorkData[9])
				return obj;
			if (!fly) {
				// Every cell from the box's top-left to its last pixel (r - 1, b - 1) is tested
				// against nMask[1].
				short[] g0 = posToGrid(l, t, null, true);
				short[] g1 = posToGrid(r - 1, b - 1, null, true);
				for (int y = g0[1]; y <= g1[1]; y++)
					for (int x = g0[0]; x <= g1[0]; x++)
						if ((nMapData[y][x] & nMask[1]) != 0)
							return obj;
			}
		}
		if ((nType & 2) != 0)
			for (int i = 0; i < npcs.size(); i++) {
				XObj o = (XObj) npcs.elementAt(i);
				// The loop skips the mover itself and objects in action 8. It also skips objects
				// with no picture unless bSet, and for a flier every object that isn't an exit
				// (item type 2).
				if (o == obj || o.nByteData[10] == 8 || o.nDrawPos == null && !bSet
						|| fly && o.nByteData[2] != 2)
					continue;
				// Width and height are packed in bits 16-23 and 24-31 of nObjSpeed.
				int ow = (o.nObjSpeed >> 16) & 0xff, oh = (o.nObjSpeed >> 24) & 0xff;
				int ox = o.nShortData[0] - ow / 2, oy = o.nShortData[1] - oh / 2;
				// The edges are exclusive, so boxes that only touch don't collide.
				if (l < ox + ow && ox < r && t < oy + oh && oy < b)
					return o;
			}
		return null;
	}

	/** The cell under pixel (px, py); with bSet it is kept inside the map. */
	short[] posToGrid(int px, int py, short[] grid, boolean bSet) {
		if (grid == null)
			grid = new short[2];
		int m6 = mapInfo[6], m7 = mapInfo[7], m8 = mapInfo[8], m9 = mapInfo[9];
		// gridToPos steps a column by (mapInfo[6], [7]) and a row by ([9], [8]), and this inverts
		// that matrix by Cramer's rule. With square 32-pixel cells ([7] and [9] 0), det is 1024
		// and pixel (70, 40) gives column floor(2240 / 1024) = 2 and row 1.
		int det = m6 * m8 - m9 * m7;
		// floor keeps negative values rounding down, so a pixel left of the map gives column -1,
		// which only bSet clamps.
		int c = (int) Math.floor((px * m8 - py * m9) / (float) det);
		int r = (int) Math.floor((py * m6 - px * m7) / (float) det);
		if (bSet) {
			c = Math.max(0, Math.min(nWorkData[10] - 1, c));
			r = Math.max(0, Math.min(nWorkData[11] - 1, r));
		}
		grid[0] = (short) c;
		grid[1] = (short) r;
		return grid;
	}

	/** The centre of cell (x, y) in pixels, into pos[0] and pos[1]. */
	void gridToPos(int x, int y, short[] pos) {
		// The half-step terms move from the cell's corner to its centre: with 32-pixel square
		// cells, cell (2, 1) is at (80, 48).
		pos[0] = (short) (x * mapInfo[6] + y * mapInfo[9] + (mapInfo[6] + mapInfo[9]) / 2);
		pos[1] = (short) (x * mapInfo[7] + y * mapInfo[8] + (mapInfo[7] + mapInfo[8]) / 2);
	}

	/** The minimap for miniMapSize: 0 small, 1 large, 2 none. A pixel block a cell. */
	void initMiniMap() {
		miniMapBuffer1 = miniMapBuffer2 = null;
		if (miniMapSize == 2 || nMapData == null)
			return;
		// Each cell becomes an s by s block, 3 pixels small or 6 large; blocking cells are dark
		// and the rest light, both partly transparent.
		int s = miniMapSize == 0 ? 3 : 6;
		int w = nWorkData[10], h = nWorkData[11];
		int[] rgb = new int[w * s * h * s];
		for (int y = 0; y < h * s; y++)
			for (int x = 0; x < w * s; x++) {
				int cell = nMapData[y / s][x / s];
				rgb[y * w * s + x] = (cell & nMask[1]) != 0 ? 0xc0303030 : 0xc0a0c080;
			}
		Image img = Image.createRGBImage(rgb, w * s, h * s, true);
		if (miniMapSize == 0)
			miniMapBuffer1 = img;
		else
			miniMapBuffer2 = img;
	}

	private void drawMiniMap(Graphics g) {
		Image img = miniMapBuffer1 != null ? miniMapBuffer1 : miniMapBuffer2;
		if (img == null)
			return;
		// The minimap sits 6 pixels from the top, with its right edge 170 pixels left of the
		// screen's.
		int x = MainDisp.decWidth - img.getWidth() - 170, y = 6;
		g.drawImage(img, x, y, Graphics.LEFT | Graphics.TOP);
		// The block size comes back from the image width over the cell count; the player's cell in
		// nByteData[0] and [1] is marked red.
		int s = img.getWidth() / nWorkData[10];
		g.setColor(0xff2020);
		g.fillRect(x + player.nByteData[0] * s, y + player.nByteData[1] * s, s, s);
	}

	/** How many of an item are held: (id, true, true) equipment of row id, worn or in the bag; otherwise the bag count of row id. */
	byte ItemAmount(int id, boolean bEquip, boolean bAll) {
		int n = 0;
		if (bEquip) {
			for (int i = 0; i < player.nGoods.size(); i++)
				if (((short[]) player.nGoods.elementAt(i))[0] == id)
					n++;
			if (bAll)
				for (int i = 0; i < player.nFurnishment.length; i++)
					if (player.nFurnishment[i][0] == id + 1)
						n++;
		} else if (id >= 0 && id < player.nArrayGoods.length)
			n = player.nArrayGoods[id][2];
		// The count is capped at 127 to fit a byte.
		return (byte) Math.min(n, 127);
	}

	/** 1 + 2 + ... + nLevel: the bonus of an item enhanced to nLevel. */
	int CountAdd(int nLevel) {
		return nLevel * (nLevel + 1) / 2;
	}

	/**
	 * Checks title id: once won it is marked, its points added and its banner shown. 0 new game,
	 * 1 a second map, 3-5 money held, 6-9 monsters defeated, 10 the fairy, 13, 14, 18 crafted
	 * goods, 15, 16 potions drunk, 17 a weapon enhanced to +9, 19 the champion set, 20 flight, 21
	 * crafts.
	 */
	void CheckTitleLevel(int id, boolean bSet) {
		// A title already won, an id beyond the table, or no table or player returns at once, so a
		// title is counted only once.
		if (nTitle == null || id >= nTitle.length || nTitle[id] == 1 || player == null)
			return;
		boolean won;
		switch (id) {
		case 3: won = player.nMoney >= 10000; break;
		case 4: won = player.nMoney >= 100000; break;
		case 5: won = player.nMoney >= 1000000; break;
		case 6: won = gamesData.nKill >= 10; break;
		case 7: won = gamesData.nKill >= 100; break;
		case 8: won = gamesData.nKill >= 500; break;
		case 15: won = useRedItemTime >= 20; break;
		case 16: won = useBlueItemTime >= 20; break;
		case 19:
			won = true;
			for (int i = 0; i < GuanJun.length; i++)
				won &= GuanJun[i] == 1;
			break;
		case 21: won = combinTime >= 10; break;
		// Ids without their own test are won exactly when the caller passes bSet true.
		default: won = bSet;
		}
		if (!won)
			return;
		nTitle[id] = 1;
		// Each title adds 10 points, and the banner starts at index 0 for title id.
		TitlePoint += 10;
		showTitle = true;
		showTitleIndex = 0;
		showTitleName = id;
	}

	/** The row of GameActivity.message that each point sells: 2 flight, 3 level pack, 4 gold, 7 half price, 8 the set, 9 the revive on the spot (the grey screen's). */
	public static final byte[] SMS_ROW = { -1, -1, 2, 0, 1, -1, -1, 3, 4, 8 };
	/**
	 * Filled by smsDetailInit, which must run before get_preSMS_status reads it; unsold points
	 * stay null.
	 */
	private static String[] smsDetail;
	// a purchase paid for (its message row), granted at the next frame of play
	public static int nSMSPaid = -1;

	/** Each point's name and price, from the message rows. */
	void smsDetailInit() {
		smsDetail = new String[SMS_ROW.length];
		for (int i = 0; i < SMS_ROW.length; i++)
			if (SMS_ROW[i] >= 0) {
				String[] m = com.seltenor.sevn.game.GameActivity.message[SMS_ROW[i]];
				// The label joins entries 0 and 3 of the message row with a space.
				smsDetail[i] = m[0] + " " + m[3];
			}
	}

	/** Whether point id is sold; smsPoint_detail becomes its name and price. */
	SmsStatus get_preSMS_status(int id) {
		SmsStatus status = new SmsStatus();
		status.m_bSuccess = id >= 0 && id < SMS_ROW.length && SMS_ROW[id] >= 0;
		smsPoint_detail = status.m_bSuccess ? smsDetail[id] : null;
		return status;
	}

	/** The grant of UI_SMS for a paid message row; row 8 revives on the spot (XPlayer.restart). */
	private void grant(int row) {
		// nDrawClass is set to 9 only for the menu() call that makes or fetches the Shop, then
		// restored, so the showing screen doesn't change.
		int n = GameUI.nDrawClass;
		GameUI.nDrawClass = 9;
		UI_SMS shop = (UI_SMS) menu();
		GameUI.nDrawClass = (byte) n;
		switch (row) {
		case 0: shop.payForLevel(); break;
		case 1: shop.payForGold(); break;
		case 2: shop.payForFly(); break;
		case 3: shop.payForHalfPrice(); break;
		case 4: shop.payForLonghun(); break;
		// Row 8 clears the over state and revives the player; rows without a case do nothing.
		case 8: bOver = gameOver = false; player.restart(); break;
		}
	}
}

/*
 * Draws a map screen with one named marker per map and an info box for the selected map, then
 * turns key presses and touches into selection moves or leaving the screen. The constructor reads
 * map names and levels and chooses the first selection: the task's map when opened from the task
 * list (nDrawClass 5), otherwise the current map, never below 0. drawUI and doKey share nGoodsSel
 * (the selected map) and nUILayer (0 with focus on the menu tabs, 1 on the map). An ns of 10 puts
 * both into task mode, where there are no tabs and no left softkey.
 */
package yc;

import sevn.android.api.lcdui.Graphics;

// The map screen of the in-game menu: the world map, or the map of the task in game.nTaskMap.
// Frame 4 of uiSTStatus: 0, 1 the softkeys, 2, 3 the info box, from 4 a mark for each map.
public class UI_Map extends GameUI {
	// the maps' names (strGameData[7]) and recommended levels ([16])
	String[] strMap;
	String[] strLevel;

	public UI_Map(Games g) {
		super(g);
		disp = g.disp;
		strMap = MainDisp.splitString(disp.strGameData[MainDisp.IDS_MAP], '\n');
		strLevel = MainDisp.splitString(disp.strGameData[MainDisp.IDS_LEVEL], '\n');
		// opened from the task list: the task under its cursor
		if (nDrawClass == 5) {
			GameUI ui = game.menu();
			// The cursor's task replaces game.nTaskMap only when the list holds tasks and its
			// nUIStatus is -1; otherwise the earlier task stays.
			if (ui instanceof UI_Task && ((UI_Task) ui).HadTaskId != null && ui.nUIStatus == -1)
				game.nTaskMap = ((UI_Task) ui).HadTaskId[ui.nGoodsType];
			nGoodsSel = (short) taskMap();
		} else
			nGoodsSel = (short) Math.max(0, game.TollGate);
	}

	/** The map where task nTaskMap takes place (column 6 of the task table). */
	int taskMap() {
		// Reads game.nTaskMap on every call, so it follows any later change to the task.
		return disp.vecGetSetData(disp.nTaskData, game.nTaskMap, 6, 0, null, false);
	}

	/** ns 10: the task's map, over play; otherwise the menu's world map. */
	void drawUI(Graphics g, int ns) {
		boolean task = ns == 10;
		drawRole(g, 4, task ? 1 : 0);
		for (int i = 0; i < strMap.length; i++) {
			// Markers come from frames 4, 5 and on until Fin_getFrame returns null, so a map name
			// with no marker frame is not drawn.
			short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 4, 4 + i);
			if (np == null)
				break;
			// The name is centred under the marker, 26 pixels below its centre.
			MainDisp.drawDString(strMap[i], np[0] - disp.font.stringWidth(strMap[i]) / 2, np[1] + 26, g, 0xffffff, 0);
			if (task && i == taskMap()) {
				g.setColor(0xffe060);
				// Two nested squares of 52 and 54 pixels around the marker's centre make a
				// 2-pixel-wide highlight.
				drawRect(g, np[0] - 26, np[1] - 26, 52, 52);
				drawRect(g, np[0] - 27, np[1] - 27, 54, 54);
			}
			// The player's figure stands 44 pixels above the current map's marker, its frame
			// stepped at half the game tick.
			if (i == game.TollGate)
				disp.drawFrame(g, game.player.nDrawPos[0], np[0], np[1] - 44, game.nGameStatus[0] / 2, -1, null);
			if (i == nGoodsSel && (task || nUILayer == 1)) {
				// dd cycles through 1, 2, 3 once every two ticks, so the pointer bobs diagonally;
				// for example tick 10 gives 5 % 3 + 1 = 3.
				int dd = (game.nGameStatus[0] / 2) % 3 + 1;
				disp.drawUI(g, disp.uiSTRole, np[0] + 24 + dd, np[1] + dd, 5, 2, null);
			}
		}
		// Frames 2 and 3 are the info box's top-left and bottom-right corners, and its size is
		// their difference.
		short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 4, 2);
		short tpx = np[0], tpy = np[1];
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 4, 3);
		disp.drawFrame(g, tpx, tpy, np[0] - tpx, np[1] - tpy, 0xffe9bd, 24, 24, 1, 7, 1);
		int by = tpy + 10;
		if (task) {
			// The task's title is the first line of text entry nTaskMap + 18.
			MainDisp.drawDString(MainDisp.splitString(disp.strGameData[game.nTaskMap + 18], '\n')[0], tpx + 20, by, g, 0xffe060, 0);
			by += disp.nLineH;
		}
		// The guard is needed because a selection taken from TollGate can lie past the end of the
		// name list.
		if (nGoodsSel < strMap.length) {
			MainDisp.drawDString(strMap[nGoodsSel], tpx + 20, by, g, 0xffffff, 0);
			by += disp.nLineH;
			// A level of "0" means no recommended level is shown.
			if (nGoodsSel < strLevel.length && !strLevel[nGoodsSel].equals("0")) {
				MainDisp.drawDString("Recommend Level " + strLevel[nGoodsSel], tpx + 20, by, g, 0xffffff, 0);
				by += disp.nLineH;
			}
			if (nGoodsSel == game.TollGate)
				MainDisp.drawDString("You are here", tpx + 20, by, g, 0xffffff, 0);
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 4, 1);
		// The button is drawn at frame 1's x mirrored from the right edge; task mode draws button
		// 2 in place of 3.
		drawButton(g, MainDisp.decWidth - np[0], np[1], task ? 2 : 3);
		// Clears the redraw request once the screen is drawn; doKey sets bit 1 to ask for the next
		// one.
		game.bUpdate = 0;
	}

	void doKey(int nKey, int ns, int nPoint) {
		boolean task = ns == 10;
		disp.ClearPointerRect();
		// nPoint packs a touch as x in the upper 16 bits and y in the lower 16, and 0 means a key
		// press.
		if (nPoint != 0) {
			int px = nPoint >> 16;
			int py = nPoint & 0xffff;
			disp.clearPointer();
			short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 4, 0);
			short tpx = np[0];
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 4, 1);
			// Each softkey touch zone is an 80-pixel square above its frame position; the left one
			// exists only outside task mode.
			if (!task)
				disp.setPointerRect(0, tpx, np[1] - 80, 80, 80, MainDisp.KEY_SOFTKEY1);
			disp.setPointerRect(1, np[0] - 80, np[1] - 80, 80, 80, MainDisp.KEY_SOFTKEY2);
			// When neither zone is hit, PointerArea returns 0, and only then are the map markers
			// tested.
			nKey = disp.PointerArea(px, py);
			if (!task)
				PointBar(px, py);
			int[] pt = new int[4];
			for (int i = 0; i < strMap.length && nKey == 0; i++) {
				np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 4, 4 + i);
				if (np == null)
					break;
				// Each marker's touch box spans 50 by 50 pixels around its centre.
				pt[0] = np[0] - 25;
				pt[1] = np[1] - 25;
				pt[2] = np[0] + 25;
				pt[3] = np[1] + 25;
				// The loop does not stop on a hit, so the last marker that overlaps the touch
				// wins.
				if (MainDisp.isInRect(pt, px, py)) {
					nUILayer = 1;
					nGoodsSel = (short) i;
				}
			}
		}
		switch (nKey) {
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_SOFTKEY3:
		case MainDisp.KEY_NUM5:
			if (!task)
				nUILayer = 1;
			break;
		case MainDisp.KEY_SOFTKEY2:
			if (task) {
				// back to the task list it came from
				game.overlayUIs.removeElement(this);
				game.getSetStatus(0, 6, true);
				nUILayer = 1;
				disp.clearKey();
				return;
			}
			// The right softkey steps back one level: from the map to the tabs, and from the tabs
			// out of the menu.
			if (nUILayer == 0) {
				ExitGameUI();
				return;
			}
			nUILayer = 0;
			break;
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
		case MainDisp.KEY_NUM8:
			// On the tab row, left and right change tabs and down enters the map; otherwise every
			// arrow moves the selection through a 3-column grid via runLRUD.
			if (!task && nUILayer == 0) {
				if (nKey == MainDisp.KEY_LEFT_ARROW || nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_NUM4 || nKey == MainDisp.KEY_NUM6)
					InterfaceSwitch(nKey, nDrawClass);
				if (nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8)
					nUILayer = 1;
			} else
				nGoodsSel = (short) MainDisp.runLRUD(nGoodsSel, strMap.length, nKey, 3);
			break;
		}
		disp.clearKey();
		// Outside task mode the menu's draw class is set back to the map screen, 4.
		if (!task)
			nDrawClass = 4;
		game.bUpdate |= 1;
	}
}

package yc;

import sevn.android.api.lcdui.Graphics;

// The map screen of the in-game menu: the world map, or the map of the task in game.nTaskMap.
public class UI_Map extends GameUI {

	public UI_Map(Games g) {
		super(g);
		disp = g.disp;
	}

	void drawUI(Graphics g, int ns) {
	}

	void doKey(int nKey, int ns, int nPoint) {
	}
}

package yc;

import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;

// The game's own message box: timed alerts (strInfo), questions, and scrolled text drawn line by
// line.
public class Dialog {
	static String[] strInfo;

	private static Dialog instance;
	private Games game;
	private Image icon;
	private int nInfoTime;

	private Dialog(Games game) {
		this.game = game;
	}

	static Dialog getInstance(Games game) {
		if (instance == null)
			instance = new Dialog(game);
		else if (game != null)
			instance.game = game;
		return instance;
	}

	private MainDisp disp() {
		return game != null ? game.disp : MainMIDlet.disp;
	}

	/** Shows text in a box for time seconds; an icon, if given, is drawn above it. */
	void alert(String text, Image icon, int time) {
		MainDisp disp = disp();
		strInfo = disp.splitString(text, MainDisp.decWidth - 80, false, 0, true);
		this.icon = icon;
		nInfoTime = Math.max(1, time * 1000 / disp.FRAME_TIME);
	}

	/** There is no modal question yet: the question is shown and the answer is no. */
	boolean ask(String text, int nType) {
		alert(text, null, 2);
		return false;
	}

	void freeDialog() {
		strInfo = null;
		icon = null;
		nInfoTime = 0;
	}

	/** Draws the alert box centred on the screen and counts it down, one frame a call. */
	void draw(Graphics g) {
		String[] lines = strInfo;
		if (lines == null)
			return;
		MainDisp disp = disp();
		int lh = disp.nLineH;
		int ih = icon != null ? icon.getHeight() + 4 : 0;
		int w = disp.getMaxWidth(lines, null) + 24;
		int h = lines.length * lh + ih + 16;
		int x = (MainDisp.decWidth - w) / 2;
		int y = (MainDisp.decHeight - h) / 2;
		g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
		g.setColor(0x230A04);
		g.fillRect(x, y, w, h);
		g.setColor(0xE7DFB5);
		g.drawLine(x, y, x + w - 1, y);
		g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
		g.drawLine(x, y, x, y + h - 1);
		g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
		if (icon != null)
			g.drawImage(icon, MainDisp.decWidth / 2, y + 8, Graphics.HCENTER | Graphics.TOP);
		for (int i = 0; i < lines.length; i++)
			MainDisp.drawDString(lines[i], (MainDisp.decWidth - disp.font.stringWidth(lines[i])) / 2,
					y + 8 + ih + i * lh, g, 0xffffff, 0);
		if (--nInfoTime <= 0)
			freeDialog();
	}

	/**
	 * Draws lines from firstLine down in the box x, y, w, h, as many as fit, with the shadow
	 * colour under each. clip (left, top, right, bottom) limits the drawing when given. With
	 * arrows, small up and down arrows at the bottom centre of the screen show that there is more
	 * text above or below.
	 */
	void drawMessage(Graphics g, int x, int y, int w, int h, String[] lines, int firstLine,
			short[] clip, int color, int shadowColor, boolean arrows) {
		if (lines == null)
			return;
		MainDisp disp = disp();
		int lh = disp.nLineH;
		int nFit = Math.max(1, h / lh);
		if (clip != null)
			g.setClip(clip[0], clip[1], clip[2] - clip[0], clip[3] - clip[1]);
		int i;
		for (i = 0; i < nFit && firstLine + i < lines.length; i++)
			if (firstLine + i >= 0 && lines[firstLine + i] != null)
				MainDisp.drawDString(lines[firstLine + i], x, y + i * lh, g, color, shadowColor);
		if (clip != null)
			g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
		if (arrows) {
			// up in cx - 8 .. cx - 2, down in cx + 2 .. cx + 8, where pointerMessage takes taps
			int cx = MainDisp.decWidth / 2;
			int by = MainDisp.decHeight - 6;
			g.setColor(color);
			for (int k = 0; k < 4; k++) {
				if (firstLine > 0)
					g.drawLine(cx - 5 - k, by + k, cx - 5 + k, by + k);
				if (firstLine + nFit < lines.length)
					g.drawLine(cx + 5 - (3 - k), by + k, cx + 5 + (3 - k), by + k);
			}
		}
	}
}

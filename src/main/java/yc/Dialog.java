/*
 * Single shared message box. alert fills the static strInfo with wrapped lines and a frame count,
 * draw paints the lines centred and counts down, and ask with doKey runs a yes/no question in the
 * same box. doKey must see each key and tap first, because it notes the last one and, on a yes,
 * replays it to the screen so that the repeated ask returns true.
 */
package yc;

import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;

// The game's own message box: timed alerts (strInfo), questions, and scrolled text drawn line by
// line.
public class Dialog {
	/**
	 * The lines now on show, shared by every caller; null means no box is shown.
	 */
	static String[] strInfo;

	private static Dialog instance;
	private Games game;
	private Image icon;
	private int nInfoTime;
	// the open question (ask), its lines, the answer under the cursor (0 yes, 1 no), and the key
	// or tap that asked it, which a yes hands to the asking screen again
	private String strAsk;
	private String[] askLines;
	private int nChoice;
	private int nAskKey, nAskPoint;
	private int nLastKey, nLastPoint;

	private Dialog(Games game) {
		this.game = game;
	}

	/**
	 * Keeps one instance; a non-null game replaces the one it holds.
	 */
	static Dialog getInstance(Games game) {
		if (instance == null)
			instance = new Dialog(game);
		else if (game != null)
			instance.game = game;
		return instance;
	}

	private MainDisp disp() {
		// Without a game, the MainDisp published by MainMIDlet is used.
		return game != null ? game.disp : MainMIDlet.disp;
	}

	/** Shows text in a box for time seconds; an icon, if given, is drawn above it. */
	void alert(String text, Image icon, int time) {
		MainDisp disp = disp();
		// Lines are wrapped to 80 pixels less than the design width.
		strInfo = disp.splitString(text, MainDisp.decWidth - 80, false, 0, true);
		this.icon = icon;
		// Converts seconds to frames, at least 1; for example, 3 seconds at a FRAME_TIME of 100 ms
		// gives 30 draws.
		nInfoTime = Math.max(1, time * 1000 / disp.FRAME_TIME);
	}

	/**
	 * A yes or no question. The first call shows it and answers false; while it is open the keys
	 * and taps answer it (doKey). A yes hands the asking key to the screen again, and the
	 * question asked again then answers true and closes.
	 */
	boolean ask(String text, int nType) {
		if (strAsk != null && strAsk.equals(text)) {
			closeAsk();
			return true;
		}
		// The time given here does not matter, because draw skips the countdown while the question
		// shows.
		alert(text, null, 1);
		strAsk = text;
		askLines = strInfo;
		nChoice = 0;
		// The key and tap that doKey noted last are the ones a yes replays.
		nAskKey = nLastKey;
		nAskPoint = nLastPoint;
		return false;
	}

	void closeAsk() {
		// strInfo is cleared only if it still holds the question, so an alert shown meanwhile
		// stays.
		if (strAsk != null && strInfo == askLines)
			strInfo = null;
		strAsk = null;
		askLines = null;
	}

	/**
	 * A key or tap of screen ui. Without a question it is only noted and false lets the screen
	 * have it. With one: left, right, up and down move between yes and no, OK or a tap on an
	 * answer answers, Back answers no; true, as the question took it.
	 */
	boolean doKey(GameUI ui, int nKey, int ns, int nPoint) {
		if (strAsk == null) {
			nLastKey = nKey;
			nLastPoint = nPoint;
			return false;
		}
		MainDisp disp = disp();
		// If an alert replaced the question's lines, the question is shown again.
		strInfo = askLines;
		int answer = -1;
		// nPoint packs x in the high 16 bits and y in the low 16. A tap on rect 0 (yes) gives
		// answer 1, and a tap on rect 1 (no) gives answer 0.
		if (nPoint != 0)
			for (int i = 0; i < 2; i++)
				if (MainDisp.isInRect(answerRect(i), nPoint >> 16, nPoint & 0xffff))
					answer = 1 - i;
		switch (nKey) {
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
		case MainDisp.KEY_NUM8:
			nChoice = 1 - nChoice;
			break;
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_SOFTKEY3:
		case MainDisp.KEY_NUM5:
			// nChoice 0 is yes, which makes answer 1 mean yes.
			answer = 1 - nChoice;
			break;
		case MainDisp.KEY_SOFTKEY2:
			answer = 0;
			break;
		}
		// The key and tap are consumed so the screen does not act on them as well.
		disp.clearKey();
		disp.clearPointer();
		// The replay comes before closeAsk, while strAsk still matches, so the screen's repeated
		// ask returns true and closes the question.
		if (answer == 1)
			ui.doKey(nAskKey, ns, nAskPoint);
		if (answer >= 0)
			closeAsk();
		return true;
	}

	void freeDialog() {
		// Unlike closeAsk, this also drops an open question.
		strInfo = null;
		icon = null;
		nInfoTime = 0;
		strAsk = null;
		askLines = null;
	}

	/** The box of the lines on show: x, y, w, h; a question has a row more for its answers. */
	private int[] box() {
		MainDisp disp = disp();
		int lh = disp.nLineH;
		int ih = icon != null ? icon.getHeight() + 4 : 0;
		boolean q = strAsk != null && strInfo == askLines;
		// Width is the widest line plus 24, at least 240 for a question. Height is the lines plus
		// the icon plus 16, plus lh + 16 for the answers; for example, a question of 2 lines at 20
		// px gives 92.
		int w = Math.max(disp.getMaxWidth(strInfo, null) + 24, q ? 240 : 0);
		int h = strInfo.length * lh + ih + 16 + (q ? lh + 16 : 0);
		return new int[] { (MainDisp.decWidth - w) / 2, (MainDisp.decHeight - h) / 2, w, h, ih };
	}

	/** The rect (left, top, right, bottom) of answer i: 0 yes, 1 no. */
	private int[] answerRect(int i) {
		int[] b = box();
		int lh = disp().nLineH;
		// Answers are 90 px wide, centred 60 px left and right of the screen centre, with their
		// top lh + 14 above the box bottom. On an 800-wide screen, yes spans 295 to 385.
		int cx = MainDisp.decWidth / 2 + (i == 0 ? -60 : 60);
		int by = b[1] + b[3] - lh - 14;
		return new int[] { cx - 45, by, cx + 45, by + lh + 6 };
	}

	/** Draws the alert box centred on the screen and counts it down, one frame a call. */
	void draw(Graphics g) {
		String[] lines = strInfo;
		if (lines == null)
			return;
		MainDisp disp = disp();
		int lh = disp.nLineH;
		int[] b = box();
		int x = b[0], y = b[1], w = b[2], h = b[3], ih = b[4];
		// The full-screen clip undoes any clip a caller left.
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
		// While the question shows, the countdown is skipped, so the box stays until the question
		// is answered.
		if (strAsk != null && lines == askLines) {
			String[] answer = { "Yes", "No" };
			for (int i = 0; i < 2; i++) {
				int[] r = answerRect(i);
				g.setColor(i == nChoice ? 0x8a5a1a : 0x3a2a1a);
				g.fillRect(r[0], r[1], r[2] - r[0], r[3] - r[1]);
				g.setColor(0xE7DFB5);
				GameUI.drawRect(g, r[0], r[1], r[2] - r[0], r[3] - r[1]);
				MainDisp.drawDString(answer[i], (r[0] + r[2] - disp.font.stringWidth(answer[i])) / 2,
						r[1] + 3, g, 0xffffff, 0);
			}
			return;
		}
		// The count drops once per draw, so the time runs in frames.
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
		// At least one line is drawn even when h is less than a line. Negative and null lines are
		// skipped, so firstLine may start above the text.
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

/*
 * Each Magic is created by GamesData.Fin_UsedSkill, then updated and drawn by GamesData each frame
 * until update sets nPos[3] to -1. All of its numbers come from the owner's attack row through
 * attackData, so the row kept in nPos[4] drives the movement, hit box, duration and art.
 */
package yc;

import java.util.Vector;

import sevn.android.api.lcdui.Graphics;

// A spell in flight: where it is and how it moves (GamesData.magics holds them). nPos: 0, 1
// position, 2 direction, 3 frames left (-1 done), 4 its attack row (data 2), 5 its frame.
public class Magic {
	short[] nPos = new short[6];
	XObj owner;
	// the foes a blast has hit
	Vector done = new Vector();

	/** owner's magic of attack row, facing nDir, ahead of owner by the row's ahead column. */
	Magic(XObj owner, int row, int nDir) {
		this.owner = owner;
		// getNewPos moves column 8's distance from the owner along nDir, so the spell starts ahead
		// of the caster.
		short[] np = owner.game.getNewPos(owner.nShortData[0], owner.nShortData[1],
				owner.attackData(row, 8), nDir);
		nPos[0] = np[0];
		nPos[1] = np[1];
		nPos[2] = (short) nDir;
		nPos[3] = (short) owner.attackData(row, 9);
		nPos[4] = (short) row;
	}

	/**
	 * One frame: a missile (mode 2) moves its speed and ends on its first hit or on what blocks
	 * walking; a blast hits each foe in its box once. Both end when their frames run out.
	 */
	void update(Games game) {
		// A spent spell does nothing, so an extra update after its end can never hit.
		if (nPos[3] < 0)
			return;
		int row = nPos[4];
		boolean missile = owner.attackData(row, 1) == 2;
		if (missile) {
			short[] np = game.getNewPos(nPos[0], nPos[1], owner.attackData(row, 7), nPos[2]);
			nPos[0] = np[0];
			nPos[1] = np[1];
			// A 4 by 4 box is tested at the new spot. Setting the frames to 0 skips the hit below,
			// and the decrement then makes them -1 in this same frame.
			if (game.passAble(nPos[0], nPos[1], 4, 4, owner, false, null, 1) != null)
				nPos[3] = 0;
		}
		short[] rect = owner.attackRect(row, nPos[2], nPos[0], nPos[1]);
		// A missile stops in the first frame where attack reports a hit above 0; a blast keeps
		// going, and done keeps it from striking a foe twice.
		if (nPos[3] > 0 && owner.attack(rect, row, done) > 0 && missile)
			nPos[3] = 0;
		nPos[5]++;
		// With 3 frames, the spell hits on three updates (3, 2, 1 before the decrement), and the
		// third update leaves -1.
		if (--nPos[3] <= 0)
			nPos[3] = -1;
	}

	void draw(Games game, Graphics g, int vx, int vy) {
		// Column 12 chooses the art set; a negative value draws nothing.
		int art = owner.attackData(nPos[4], 12);
		if (nPos[3] < 0 || art < 0)
			return;
		game.disp.drawFrame(g, game.disp.nObjPos[6][art], nPos[0] - vx, nPos[1] - vy, nPos[5], -1, null);
	}
}

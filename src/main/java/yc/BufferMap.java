/*
 * Builds the map's ground image on each init from the Games work data and map cells. On each draw
 * it copies the part at the view position to the screen's top-left. init must run before the first
 * draw, because draw reads the image that init makes.
 */
package yc;

import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;

// The off-screen picture of the map's ground, drawn once a map and whenever the game asks again
// (init); the visible part is copied to the screen.
public class BufferMap {
	boolean cntShow;
	private Games game;
	private Image ground;

	BufferMap(Games game) {
		this.game = game;
	}

	/** Draws every cell's tile (the frame of the map's frame list that the cell's low bits pick). */
	void init() {
		Games v = game;
		// nWorkData[8] and [9] size the image, at least 1 by 1; [10] and [11] give the columns and
		// rows walked below.
		ground = Image.createImage(Math.max(1, v.nWorkData[8]), Math.max(1, v.nWorkData[9]));
		Graphics g = ground.getGraphics();
		short[] pos = new short[2];
		for (int y = 0; y < v.nWorkData[11]; y++)
			for (int x = 0; x < v.nWorkData[10]; x++) {
				v.gridToPos(x, y, pos);
				// gridToPos writes the cell's position into pos. The tile is the cell value masked
				// by nMask[0], drawn with a clip that covers the whole image.
				v.disp.drawFrame(g, v.frameInfo, pos[0], pos[1], v.nMapData[y][x] & v.nMask[0], -1,
						new short[] { 0, 0, v.nWorkData[8], v.nWorkData[9] });
			}
	}

	void draw(Graphics g, int vx, int vy) {
		// The copied size is cut to what remains of the ground right of vx and below vy; when that
		// is 0 or less, drawRegion draws nothing.
		int w = Math.min(MainDisp.decWidth, ground.getWidth() - vx);
		int h = Math.min(MainDisp.decHeight, ground.getHeight() - vy);
		g.drawRegion(ground, vx, vy, w, h, 0, 0, 0, Graphics.LEFT | Graphics.TOP);
	}
}

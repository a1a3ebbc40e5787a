/*
 * Draws into an 8 x 8 white bitmap through the port's MIDP Graphics wrapped round an Android
 * Canvas, then reads pixels back. Robolectric's native graphics mode makes the Canvas really
 * paint, so getPixel sees what was drawn.
 */
package sevn.android.api.lcdui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The MIDP rules of the port's Graphics: drawRegion's transforms, anchors and the clip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	static final int A = 0xffff0000, B = 0xff00ff00, C = 0xff0000ff, W = 0xffffffff;

	Bitmap target = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
	Graphics g = new Graphics(new Canvas(target));

	{
		// JUnit makes a new instance for each test, so every test starts on an all-white target.
		target.eraseColor(W);
	}

	/** A 3 x 1 source A B C drawn at (2, 2) with the transform; returns the row or column. */
	String draw(int transform) {
		Image src = Image.createRGBImage(new int[] { A, B, C }, 3, 1, true);
		g.drawRegion(src, 0, 0, 3, 1, transform, 2, 2, Graphics.LEFT | Graphics.TOP);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			// Transforms 4 to 7 swap width and height, so the source becomes a 1 x 3 column, read
			// downward from (2, 2).
			int p = transform >= 4 ? target.getPixel(2, 2 + i) : target.getPixel(2 + i, 2);
			s.append(p == A ? 'A' : p == B ? 'B' : p == C ? 'C' : '.');
		}
		return s.toString();
	}

	@Test
	public void drawRegionTurnsAndMirrorsAsMidp() {
		// These are MIDP's Sprite transforms: 1, MIRROR_ROT180, reverses the row twice and so
		// keeps it, and 6, ROT270, sends the left end to the bottom.
		assertEquals("ABC", draw(0));
		assertEquals("CBA", draw(2));
		assertEquals("CBA", draw(3));
		assertEquals("ABC", draw(1));
		// ROT90 turns clockwise: the left end goes to the top
		assertEquals("ABC", draw(5));
		assertEquals("CBA", draw(6));
		assertEquals("ABC", draw(4));
		assertEquals("CBA", draw(7));
	}

	@Test
	public void anchorsPlaceTheBoxAndTheClipIsReplaced() {
		Image src = Image.createRGBImage(new int[] { A, A, A, A }, 2, 2, true);
		// HCENTER | BOTTOM at (4, 4) puts the 2 x 2 box on x 3 to 4 and y 2 to 3, so (3, 2) is
		// inside and (3, 4) is just below it.
		g.drawImage(src, 4, 4, Graphics.HCENTER | Graphics.BOTTOM);
		assertEquals(A, target.getPixel(3, 2));
		assertEquals(W, target.getPixel(3, 4));
		g.setClip(0, 0, 1, 1);
		g.setClip(6, 6, 2, 2);
		g.setColor(0x0000ff);
		g.fillRect(0, 0, 8, 8);
		assertEquals(W, target.getPixel(0, 0));
		assertEquals(C, target.getPixel(7, 7));
	}
}

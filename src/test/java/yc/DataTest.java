/*
 * Builds a MainDisp with no activity and checks what its loaders read from the game's data: the
 * 800 x 480 design screen, the menu strings, the skill table and a UI set's frames and drawing.
 */
package yc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sevn.android.api.lcdui.Graphics;

/** The data writer's files, read back by MainDisp's own loaders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataTest {
	MainDisp disp = new MainDisp();

	@Test
	public void resIndexGivesTheDesignScreenStringsAndTables() {
		assertEquals(800, MainDisp.decWidth);
		assertEquals(480, MainDisp.decHeight);
		assertEquals("New game", disp.getString(MainDisp.IDS_MENUS, 0));
		assertEquals("Quit", disp.getString(MainDisp.IDS_MENUS, 6));
		Vector skills = new Vector();
		disp.resLoadData(0, skills);
		String[] name = new String[1];
		// With the flag false the call reads: cell (0, 0) fills name, and a number cell such as
		// column 3 is returned.
		disp.vecGetSetData(skills, 0, 0, 0, name, false);
		assertEquals("Slash", name[0]);
		assertEquals(5, disp.vecGetSetData(skills, 0, 3, 0, null, false));
	}

	@Test
	public void uiSetsLoadTheirFramesAndDrawTheirImages() {
		Vector menu = new Vector();
		disp.resLoadUI(4, menu, true);
		assertEquals(8, ((short[]) menu.elementAt(1)).length);
		assertArrayEquals(new short[] { 400, 430 },
				disp.Fin_getFrame(null, menu, 400, 430, 0, 0));
		// drawUI reads the static game, so one must exist before drawing.
		MainDisp.game = new Games(disp, 0);
		Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		disp.drawUI(new Graphics(new Canvas(screen)), menu, 400, 430, 0, -1, null);
		// the "New game" label, 128 x 36 in 0x8a1c1c, centred on the point
		assertEquals(0xff8a1c1c, screen.getPixel(340, 415));
		assertEquals(0, screen.getPixel(330, 415));
	}
}

/*
 * MIDP-style drawing on an Android Canvas, using one Paint for shapes and the current Font's paint
 * for text. The constructor saves the canvas once, and setClip restores to that level and saves
 * again, so each clip replaces the last. drawRegion saves and restores around its own matrix and
 * leaves that level intact; drawImage and drawgif both go through it.
 */
package sevn.android.api.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The MIDP Graphics of the port, drawing on an Android Canvas: colours, one clip rectangle,
 * anchored text and images, and drawRegion with the eight MIDP transforms.
 */
public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private final Canvas canvas;
	private final Paint paint = new Paint();
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
		paint.setColor(0xff000000);
		// This base save gives the first setClip a level to restore.
		canvas.save();
	}

	public void setColor(int rgb) {
		// Alpha is forced to opaque, because the colour is given as RGB only.
		paint.setColor(0xff000000 | rgb);
	}

	public void setColor(int red, int green, int blue) {
		setColor((red & 0xff) << 16 | (green & 0xff) << 8 | (blue & 0xff));
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/** Replaces the clip, as MIDP does, rather than narrowing it. */
	public void setClip(int x, int y, int width, int height) {
		canvas.restore();
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
	}

	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	/** MIDP angles turn counter-clockwise from three o'clock; Android's turn clockwise. */
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.FILL);
		// useCenter true makes a pie slice; for example, start 0 and arc 90 become 0 and -90, the
		// quarter above three o'clock.
		canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, true, paint);
	}

	public void drawString(String str, int x, int y, int anchor) {
		// The font's paint takes the current colour on each call.
		font.paint.setColor(paint.getColor());
		if ((anchor & HCENTER) != 0)
			x -= font.stringWidth(str) / 2;
		else if ((anchor & RIGHT) != 0)
			x -= font.stringWidth(str);
		// Canvas text is placed by its baseline. BOTTOM lifts it by the descent, and any anchor
		// without BASELINE or BOTTOM, TOP included, lowers it by the ascent; for example, an
		// ascent of -15 puts the baseline at y + 15.
		float base = y;
		if ((anchor & BOTTOM) != 0)
			base -= font.paint.descent();
		else if ((anchor & BASELINE) == 0)
			base -= font.paint.ascent();
		canvas.drawText(str, x, base, font.paint);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
	}

	public void drawgif(Bitmap bmp, int x, int y, int anchor) {
		if (bmp != null)
			drawRegion(new Image(bmp), 0, 0, bmp.getWidth(), bmp.getHeight(), 0, x, y, anchor);
	}

	/**
	 * Transform codes as in MIDP: 0 none, 1 mirror and 180, 2 mirror, 3 180, 4 mirror and 270, 5
	 * 90, 6 270, 7 mirror and 90 (turns clockwise). Codes 4 to 7 swap width and height; the anchor
	 * places the transformed box.
	 */
	public void drawRegion(Image img, int sx, int sy, int width, int height, int transform,
			int x, int y, int anchor) {
		if (width <= 0 || height <= 0)
			return;
		// Each m maps a source point to x' = m0 x + m1 y + m2 and y' = m3 x + m4 y + m5. For
		// transform 5, (x, y) goes to (h - y, x), so the top-left corner lands at the top-right of
		// an h by w box.
		int w = width, h = height;
		float[] m;
		switch (transform) {
		case 1: m = new float[] { 1, 0, 0, 0, -1, h }; break;
		case 2: m = new float[] { -1, 0, w, 0, 1, 0 }; break;
		case 3: m = new float[] { -1, 0, w, 0, -1, h }; break;
		case 4: m = new float[] { 0, 1, 0, 1, 0, 0 }; break;
		case 5: m = new float[] { 0, -1, h, 1, 0, 0 }; break;
		case 6: m = new float[] { 0, 1, 0, -1, 0, w }; break;
		case 7: m = new float[] { 0, -1, h, -1, 0, w }; break;
		default: m = new float[] { 1, 0, 0, 0, 1, 0 }; break;
		}
		// The anchor moves the box by its transformed size, so a turned region is centred or
		// right-aligned on its new width.
		int dw = transform >= 4 ? h : w;
		int dh = transform >= 4 ? w : h;
		if ((anchor & HCENTER) != 0)
			x -= dw / 2;
		else if ((anchor & RIGHT) != 0)
			x -= dw;
		if ((anchor & VCENTER) != 0)
			y -= dh / 2;
		else if ((anchor & BOTTOM) != 0)
			y -= dh;
		Matrix matrix = new Matrix();
		// The anchor position is added to the translation, and the source rect sx, sy, w, h is
		// then drawn at 0, 0 under the matrix.
		matrix.setValues(new float[] { m[0], m[1], m[2] + x, m[3], m[4], m[5] + y, 0, 0, 1 });
		canvas.save();
		canvas.concat(matrix);
		canvas.drawBitmap(img.bitmap, new Rect(sx, sy, sx + w, sy + h), new Rect(0, 0, w, h), null);
		canvas.restore();
	}

	public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int width,
			int height, boolean processAlpha) {
		// A new bitmap is made on every call; without processAlpha it is marked opaque, so the
		// alpha bytes are ignored.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.setPixels(rgb, offset, scanlength, 0, 0, width, height);
		if (!processAlpha)
			bmp.setHasAlpha(false);
		canvas.drawBitmap(bmp, x, y, null);
	}
}

/*
 * MIDP-style font over an Android Paint. getFont ignores the face and maps the size constants to
 * pixel sizes, and Graphics.drawString draws with this paint.
 */
package sevn.android.api.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The MIDP font of the port: an Android Paint that measures and draws text.
 */
public class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Font(int style, int size) {
		// SIZE_SMALL gives 16 px, SIZE_LARGE 24 px, and any other value 20 px; only the bold bit
		// of style matters.
		paint.setTextSize(size == SIZE_SMALL ? 16 : size == SIZE_LARGE ? 24 : 20);
		paint.setTypeface((style & STYLE_BOLD) != 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(style, size);
	}

	public int stringWidth(String str) {
		// Widths and height are rounded up to whole pixels; the height is descent minus ascent,
		// since ascent is negative.
		return (int) Math.ceil(paint.measureText(str));
	}

	public int charWidth(char c) {
		return stringWidth(String.valueOf(c));
	}

	public int getHeight() {
		return (int) Math.ceil(paint.descent() - paint.ascent());
	}
}

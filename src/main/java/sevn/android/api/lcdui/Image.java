/*
 * MIDP-style image holding an Android Bitmap. It can be made from a class-path PNG, as a blank
 * white mutable image, or from ARGB pixels, and getGraphics gives a fresh Graphics that draws into
 * it.
 */
package sevn.android.api.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * The MIDP image of the port over an Android Bitmap.
 */
public class Image {
	final Bitmap bitmap;

	Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Reads a PNG from the class path, as MIDP reads it from the jar. */
	public static Image createImage(String name) throws IOException {
		// Names starting with '/' are looked up from the class-path root; other names are relative
		// to this class's package.
		InputStream in = Image.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("no resource " + name);
		try {
			// decodeStream gives null for data it cannot decode, which is reported as an
			// IOException; the stream is closed on every path.
			Bitmap bmp = BitmapFactory.decodeStream(in);
			if (bmp == null)
				throw new IOException("not an image " + name);
			return new Image(bmp);
		} finally {
			in.close();
		}
	}

	/** A mutable image, white as in MIDP. */
	public static Image createImage(int width, int height) {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xffffffff);
		return new Image(bmp);
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		int[] argb = rgb;
		// Without processAlpha the pixels are copied with alpha set to 0xff, leaving the caller's
		// array unchanged; with processAlpha the array is used as given. rgb needs width * height
		// values.
		if (!processAlpha) {
			argb = new int[width * height];
			for (int i = 0; i < argb.length; i++)
				argb[i] = rgb[i] | 0xff000000;
		}
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.setPixels(argb, 0, width, 0, 0, width, height);
		return new Image(bmp);
	}

	public Graphics getGraphics() {
		// Each call makes a new Canvas and Graphics, so clip and colour are not carried over from
		// an earlier call.
		return new Graphics(new android.graphics.Canvas(bitmap));
	}

	public void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
		bitmap.getPixels(rgb, offset, scanlength, x, y, width, height);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}

/*
 * Runs the game's display thread and resource layer. The constructor reads packed offset tables,
 * strings and sprite and frame descriptors from asset files. run() then shows the logo, loads the
 * start UIs and loops updateKeyStates, updateWorld and a repaint every FRAME_TIME milliseconds.
 * Images and frames are shared through the reference counts nImgCount and nFramCount: resLoadMap
 * and resLoadUI add references, freeMap and freeUI release them, and resetDib loads or drops the
 * data. Drawing goes from a UI or map frame sequence through drawFrame to drawImg, which decodes
 * the packed ints of nFramePos and nDrawPos. Key and pointer events only record state, which
 * getKey and getPointer poll once per tick, and nStatus chooses which screen's input, update and
 * paint code runs.
 */
package yc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.seltenor.sevn.game.GameActivity;
import com.ycgame.vampireen.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import sevn.android.api.lcdui.Font;
import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;
import sevn.android.api.media.Manager;
import sevn.android.api.media.Player;
import sevn.android.api.media.VolumeControl;

/**
 * run() is the game thread, and every screen shares the fields below. The constructor must finish
 * before any resLoad method runs, since they all index nResPos.
 */
public class MainDisp implements Runnable {
	/**
	 * Header file read once by the constructor: offset tables, game strings, sprite and frame
	 * descriptors, and an optional device block.
	 */
	private String strResource = "/assets/res.png";

	/**
	 * Each of these files is a run of records. The byte offset of record id comes from nResPos[4]
	 * for UIs, [1] for data sets, [2] for raw files and [6] for frames.
	 */
	private String strUIResource = "/assets/resUI.bin";
	private String strDataSets = "/assets/resDataSets.bin";
	private String strFiles = "/assets/resFiles.bin";

	private String resFrame = "/assets/resFrame.bin";

	/**
	 * Type codes for loadData and writeData; callers in this class pass the literals 0 to 3, which
	 * equal these values.
	 */
	static final byte DT_STRING = 0;
	static final byte DT_INT = 1;
	static final byte DT_SHORT = 2;
	static final byte DT_BYTE = 3;

	protected Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	/**
	 * Line height used to work out how many text lines fit on the design screen, for example the
	 * scroll range of the help and about pages.
	 */
	protected byte nLineH = (byte) (font.getHeight() + 2);

	private boolean bLoadShow = true;
	public boolean bDrawLoad = true;

	/**
	 * Real screen size in pixels. isInRect scales design coordinates by screenWidth/decWidth and
	 * screenHeight/decHeight before comparing them with pointer positions.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Design size the game draws in, read from the device block of the header; layout math and
	 * every clip reset use it.
	 */
	public static short decWidth, decHeight;
	static byte decID = 0;
	public static float px;
	public static float py;

	/**
	 * Offset tables from the header, one int[] per table. Table 3's length sets the image count
	 * and table 5's length the map count; tables 1, 2, 4 and 6 hold record offsets.
	 */
	private int[][] nResPos;
	/**
	 * Loaded images by image id; an entry stays null until resetDib finds a positive reference
	 * count for it.
	 */
	protected Image[] drawImg;
	/**
	 * Reference counts per image id. Each loaded map or UI that lists the id adds one, and
	 * resetDib with bit 1 drops the image once its count is zero or less.
	 */
	private byte[] nImgCount;
	/**
	 * Reference counts per frame id, kept the same way as nImgCount but for nFramePos.
	 */
	private static byte[] nFramCount;
	/**
	 * Game text from the header, indexed by the IDS_ constants; many entries hold several
	 * '\n'-separated lines that getSubString picks from.
	 */
	protected String[] strGameData;
	protected int[] nGameData;
	protected int[] nArea;
	protected short[] nUIRplcmt;

	/**
	 * Four extra UI vectors, released together in Fin_freeData.
	 */
	private Vector[] vctUI = new Vector[4];

	/**
	 * Pairs of key codes (from, to) read from the device block; keyPressed replaces a code found
	 * at an even index with the byte after it.
	 */
	public byte[] keyTable = null;

	Bitmap bitmap;
	public Image cover;

	public int RectY2;
	public int RectX;
	public int RectY;
	public int RectW;
	public int RectH;
	public int nMaxH;

	/**
	 * Polled key state: nKey is the recorded code, nPressed is -1 for a press from idle, and
	 * nReleased counts polls down after a release (see getKey).
	 */
	private int nKey = 0;
	private byte nPressed = 0;
	private byte nReleased = 0;
	/**
	 * Set to -1 by keyReleased. getKey then returns the key one more time before clearing it, so a
	 * press and release between two polls is still seen once.
	 */
	public int nStop = 0;
	public int nOffsetX1, nOffsetY;
	public int nOffsetX2;
	public int nOffsetX3;
	public int nTimer = 0;

	private int arms;

	/**
	 * Checked once per tick by the main loop in run(); setting it ends the loop.
	 */
	public boolean bStopThread = false;

	/**
	 * Set while the app is hidden; the loop then only polls input and sleeps, with no updateWorld
	 * and no repaint.
	 */
	public boolean bSleepThread = false;
	/**
	 * nType bit 0 enables left/right and 4/6, bit 1 enables up/down and 2/8, and bit 2 wraps at
	 * the ends. Example: ns 4, nMax 5, right arrow, nType 5: 4+1 is not below 5, so bit 2 wraps ns
	 * to 0; with nType 1 it stays at 4. Moving left from 0 with wrap gives nMax-1.
	 */
	static int runLRUD(int ns, int nMax, int nKey, int nType) {
		if ((nKey == KEY_DOWN_ARROW || nKey == KEY_NUM8) && (nType & 2) != 0
				|| (nKey == KEY_RIGHT_ARROW || nKey == KEY_NUM6)
				&& (nType & 1) != 0)
		{
			if (ns + 1 < nMax) {
				ns++;
			} else if ((nType & 4) != 0)
				ns = 0;
		}
		if ((nKey == KEY_UP_ARROW || nKey == KEY_NUM2) && (nType & 2) != 0
				|| (nKey == KEY_LEFT_ARROW || nKey == KEY_NUM4)
				&& (nType & 1) != 0)
		{
			if (ns > 0) {
				ns--;
			} else if ((nType & 4) != 0)
				ns = nMax - 1;
		}
		return ns;
	}

	/**
	 * Same key and wrap rules as the other runLRUD, but moves by step. Moving back needs ns to be
	 * at least step; otherwise ns wraps to nMax-1 under bit 2, or stays. Example: step 3, ns 2, up
	 * arrow, nType 6 gives nMax-1.
	 */
	static int runLRUD(int ns, int nMax, int nKey, int nType, int step) {
		if ((nKey == KEY_DOWN_ARROW || nKey == KEY_NUM8) && (nType & 2) != 0
				|| (nKey == KEY_RIGHT_ARROW || nKey == KEY_NUM6)
				&& (nType & 1) != 0)
		{
			if (ns + 1 < nMax) {
				ns += step;
			} else if ((nType & 4) != 0)
				ns = 0;
		}
		if ((nKey == KEY_UP_ARROW || nKey == KEY_NUM2) && (nType & 2) != 0
				|| (nKey == KEY_LEFT_ARROW || nKey == KEY_NUM4)
				&& (nType & 1) != 0)
		{
			if (ns > step - 1) {
				ns -= step;
			} else if ((nType & 4) != 0)
				ns = nMax - 1;
		}
		return ns;
	}

	/**
	 * Reads one array of nc elements of type nClass. When nc is 0 or less, the count is first read
	 * as a short, the prefix writeData emits. Returns null when the count is 0 or negative or
	 * nClass is not one of the four codes, so empty arrays come back as null. Example:
	 * loadData(in, 0, 1) with a short 3 in the stream reads three ints.
	 */
	protected Object loadData(DataInputStream in, int nc, int nClass)
			throws Exception {
		Object result = null;
		if (nc <= 0)
			nc = in.readShort();
		if (nc > 0) {
			switch (nClass) {
			case DT_STRING: {
				String str[] = new String[nc];
				for (int i = 0; i < nc; i++)
					str[i] = in.readUTF();
				result = str;
			}
				break;
			case DT_BYTE: {
				byte data[] = new byte[nc];
				in.read(data);
				result = data;
			}
				break;
			case DT_INT: {
				int data[] = new int[nc];
				result = data;
				for (int i = 0; i < nc; i++)
					data[i] = in.readInt();
			}
				break;
			case DT_SHORT: {
				short data[] = new short[nc];
				result = data;
				for (int i = 0; i < nc; i++)
					data[i] = in.readShort();
			}
				break;
			}
		}
		return result;
	}

	/**
	 * Writes a short length and then the elements, so the data reads back with loadData(in, 0,
	 * nClass). null writes a count of 0, which loadData turns back into null.
	 */
	protected void writeData(DataOutputStream out, Object obj, int nClass)
			throws Exception {
		if (obj == null)
			out.writeShort(0);
		else
			switch (nClass) {
			case DT_STRING: {
				String str[] = (String[]) obj;
				out.writeShort(str.length);
				for (int i = 0; i < str.length; i++)
					out.writeUTF(str[i]);
			}
				break;
			case DT_BYTE: {
				byte data[] = (byte[]) obj;
				out.writeShort(data.length);
				out.write(data);
			}
				break;
			case DT_INT: {
				int data[] = (int[]) obj;
				out.writeShort(data.length);
				for (int i = 0; i < data.length; i++)
					out.writeInt(data[i]);
			}
				break;
			case DT_SHORT: {
				short data[] = (short[]) obj;
				out.writeShort(data.length);
				for (int i = 0; i < data.length; i++)
					out.writeShort(data[i]);
			}
				break;
			}
	}

	/**
	 * Reads or writes one cell of a table built by resLoadData. Element 0 holds labels, element 1
	 * the column format words, and row r takes elements 2+2r (strings) and 3+2r (ints). Returns 0
	 * for a missing row or column, for every set and for string cells, whose value passes through
	 * strValue[0].
	 */
	int vecGetSetData(Vector v, int iRow, int iCol, int nValue,
			String[] strValue, boolean bSet) {
		// Row r's int array sits at i+1, so the row counts as present only if i+1 is a valid
		// index.
		int i = iRow * 2 + 2;
		if (i + 1 >= v.size())
			return 0;
		int[] nFmt = (int[]) v.elementAt(1);
		if (iCol >= nFmt.length)
			return 0;
		// format word: type in bits 0-7, position 8-15, bit offset 16-23, bit count 24-31
		int nv, nFmtWord = nFmt[iCol];
		int iPos = (nFmtWord >> 8) & 0xff;
		int iOff = (nFmtWord >> 16) & 0xff;
		int iBit = (nFmtWord >> 24) & 0xff;
		// Type 0 is a string column: iPos picks the string in the row's String[], and nothing
		// happens when strValue is null.
		if ((nFmtWord & 0xff) == 0) {
			if (strValue != null)
				if (bSet)
					((String[]) v.elementAt(i))[iPos] = strValue[0];
				else
					strValue[0] = ((String[]) v.elementAt(i))[iPos];
		} else {
			int[] dt = (int[]) v.elementAt(i + 1);
			if (!bSet) {
				// Bit-field read: shift down by the offset, then mask to the bit count. Example:
				// format word (4<<24)|(8<<16)|(3<<8)|1 gives position 3, offset 8, 4 bits; with
				// dt[3] = 0xA00 the result is (0xA00>>8)&0xF = 10. A count of 32 or more returns
				// the shifted word unmasked.
				nv = (dt[iPos] >> iOff);
				if (iBit < 32)
					nv &= (1 << iBit) - 1;
				return nv;
			}
			if (iBit >= 32)
				dt[iPos] = nValue;
			else {
				// Clears only the field's bits, then ORs in nValue cut to the field width, so
				// other fields packed in the same int keep their values; writing 17 into 4 bits
				// stores 1.
				int nMask = (1 << iBit) - 1;
				dt[iPos] &= ~(nMask << iOff);
				dt[iPos] |= (nValue & nMask) << iOff;
			}
		}
		return 0;
	}

	/**
	 * Releases the map's image and frame references with flag 0, which only lowers counts. The
	 * data stays loaded until the next resetDib call with bit 1, such as the one at the end of the
	 * next resLoadMap. This must run before dibInfo and frameInfo are nulled.
	 */
	void freeMap(Games v) {
		v.drawObjs.removeAllElements();
		v.buildings.removeAllElements();
		v.npcs.removeAllElements();
		resetDib(v.dibInfo, v.frameInfo, 0);
		v.dibInfo = null;
		v.frameInfo = null;

		v.strName = null;
		v.mapInfo = null;
		v.nMask = null;
		v.mapItem = null;
		v.strItemInfo = null;
		v.nItemInfo = null;
		v.nMapData = null;
	}

	void freeImg() {
	}

	public byte nLoadPecent;
	int nMap;

	/**
	 * Loads map id from its own asset file into v, replacing the previous map. Returns false only
	 * when id lies outside the map table; a read error is printed and true is still returned. With
	 * bSet true, the newly referenced images also load at once.
	 */
	boolean resLoadMap(int id, Games v, boolean bSet) {
		nMap = id;
		freeMap(v);
		freeImg();
		// -1 hides the loading overlay; it is raised to 10 below only once the game has left the
		// logo status.
		nLoadPecent = -1;
		if (nResPos[5] == null || id < 0 || id >= nResPos[5].length)
			return false;
		String strMap = "/assets/resmap" + id + ".bin";
		if (nStatus >= 1) {
			// Picks which line of IDS_TIPS the loading screen shows.
			TipsNum = (byte) game.getRand(8);
			nLoadPecent = 10;
		}

		InputStream inData = getClass().getResourceAsStream(strMap);
		DataInputStream in = new DataInputStream(inData);
		// The reads below must follow the file layout exactly: name, image ids, frame ids, item
		// 0's strings and ints, 12 bytes of map info, 5 mask ints, item pairs, two object lists,
		// the other items, then width, height and rows.
		try {
			v.strName = in.readUTF();
			v.dibInfo = (short[]) loadData(in, 0, 2);
			v.frameInfo = (short[]) loadData(in, 0, 2);
			short mw, mh;
			String[] strInfo;
			int[] nInfo;
			int i;
			strInfo = (String[]) loadData(in, 0, 0);
			nInfo = (int[]) loadData(in, 0, 1);
			v.mapInfo = new byte[12];
			in.read(v.mapInfo);
			v.nMask = (int[]) loadData(in, 5, 1);
			short nc = in.readShort();
			// mapItem holds nc pairs of shorts, so 2*nc values are read with no count prefix.
			if (nc > 0)
				v.mapItem = (short[]) loadData(in, nc * 2, 2);
			for (int m = 0; m < 2; m++) {
				short nc1 = in.readShort();
				v.nObjItem[m] = new short[nc1];
				for (i = 0; i < nc1; i++)
					v.nObjItem[m][i] = in.readShort();
			}
			nc = in.readShort();
			// Slot 0 takes the strings and ints read before mapInfo, so both tables have nc+1
			// entries.
			v.strItemInfo = new String[nc + 1][];
			v.nItemInfo = new int[nc + 1][];
			v.strItemInfo[0] = strInfo;
			v.nItemInfo[0] = nInfo;
			for (i = 0; i < nc; i++) {
				v.strItemInfo[i + 1] = (String[]) loadData(in, 0, 0);
				v.nItemInfo[i + 1] = (int[]) loadData(in, 0, 1);
			}
			// Width and height are stored as single bytes and read as unsigned: a stored byte of
			// -56 becomes 200.
			mw = in.readByte();
			mh = in.readByte();
			if (mw < 0)
				mw += 256;
			if (mh < 0)
				mh += 256;
			v.nMapData = new int[mh][];
			for (i = 0; i < mh; i++)
				v.nMapData[i] = (int[]) loadData(in, mw, 1);

			// Slots 8 and 9 combine mapInfo bytes 6 to 9 with the map size; slots 10 and 11 keep
			// the plain width and height.
			v.nWorkData[8] = (short) (v.mapInfo[6] * mw + v.mapInfo[9] * mh);
			v.nWorkData[9] = (short) (v.mapInfo[8] * mh + v.mapInfo[7] * mw);
			v.nWorkData[10] = mw;
			v.nWorkData[11] = mh;

			in.close();

			// Shared UIs and data sets load before the map's images are counted; Fin_LoadData
			// skips any that are already loaded.
			Fin_LoadData();

			// Flag 3 adds references and loads at once; flag 1 only adds references and leaves
			// loading to a later resetDib call with bit 1.
			resetDib(v.dibInfo, v.frameInfo, bSet ? 3 : 1);

			if (nLoadPecent != -1) {
				nLoadPecent = 100;
				nLoadPecent = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	// iFlag bit 0: add references (else release), bit 1: load or free the resources now
	void resetDib(short[] ni, short[] frame, int iFlag) {
		int i;
		// Counts change only for ids inside the image and frame tables; any other id in the list
		// is ignored.
		if (ni != null)
			for (i = 0; i < ni.length; i++) {
				int id = ni[i];
				if (id >= 0 && id < drawImg.length)
					if ((iFlag & 1) != 0)
						nImgCount[id]++;
					else
						nImgCount[id]--;
			}
		if (frame != null)
			for (i = 0; i < frame.length; i++) {
				int id = frame[i];
				if (id >= 0 && id < nFramePos.length)
					if ((iFlag & 1) != 0)
						nFramCount[id]++;
					else
						nFramCount[id]--;
			}
		// Bit 1 puts the counts into effect: frames and images with a count of 0 or less are
		// dropped, and those with a positive count but no data are loaded.
		if ((iFlag & 2) != 0) {
			int nCount = 0;
			// This first pass only counts missing frames, so the frame file is opened only when at
			// least one frame is needed.
			for (i = 0; i < nFramCount.length; i++)
				if (nFramCount[i] <= 0)
					nFramePos[i] = null;
				else if (nFramePos[i] == null)
					nCount++;
			if (nCount > 0) {
				try {
					int nc = 0;
					InputStream inData = getClass().getResourceAsStream(
							resFrame);
					DataInputStream in = new DataInputStream(inData);
					// Seeks to frame 0's offset, then walks the frames in order. A loaded frame
					// consumes exactly its record, which leaves the stream at the next offset; a
					// skipped frame jumps by the difference of consecutive offsets. Example:
					// offsets 0, 40, 100 with only frame 2 needed: skip 0, then 40, then 60, then
					// read frame 2.
					in.skipBytes(nResPos[6][0]);
					for (i = 0; i < nFramCount.length; i++)
						if (nFramCount[i] > 0 && nFramePos[i] == null) {
							nFramePos[i] = (int[]) loadData(in, 0, 1);
							nc++;
						} else if (i + 1 < nFramCount.length)
							in.skipBytes(nResPos[6][i + 1] - nResPos[6][i]);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			nCount = 0;
			for (i = 0; i < nImgCount.length; i++)
				if (nImgCount[i] <= 0)
					drawImg[i] = null;
				else if (drawImg[i] == null)
					nCount++;
			if (nCount > 0) {
				// Progress starts at 10 when no percent is showing, but only once past the logo
				// status and while bDrawLoad is set.
				if (nStatus >= 1 && nLoadPecent <= 0 && bDrawLoad)
					nLoadPecent = 10;

				int nc = 0;
				// The rest of 100 is spread evenly over the images to load. Example: a start of 10
				// gives nSavePecent 90, so with 3 images the percent goes 40, 70, 100. update()
				// repaints after each image so the overlay advances.
				int nSavePecent = 100 - nLoadPecent;
				try {
					for (i = 0; i < nImgCount.length; i++) {
						if (nImgCount[i] > 0 && drawImg[i] == null) {

							// Image i is the file "/<i>.png". If a load throws, the remaining
							// images in this pass are not loaded and the error is printed.
							drawImg[i] = Image.createImage("/" + (i) + ".png");
							nc++;
							if (nStatus >= 1 && bDrawLoad) {
								nLoadPecent = (byte) (100 - nSavePecent + nSavePecent
										* nc / nCount);
								update();
							}
						}
					}
					if (nLoadPecent >= 0 && bDrawLoad && !BIsLoading)
						nLoadPecent = -1;
					nLoadPecent = -1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Releases a UI vector's images and frames, then empties it; flags 0 only lowers counts, while
	 * 2 also drops unreferenced data at once. The layout comes from resLoadUI: images at 0, frame
	 * sequence at 1, frame ids at 2.
	 */
	void freeUI(Vector vec, int flags) {
		if (vec.size() > 0)
			resetDib((short[]) (vec.elementAt(0)), (short[]) vec.elementAt(2),
					flags);
		vec.removeAllElements();
	}

	/**
	 * Loads UI record id into vec, first releasing what vec held so that reloading the same vector
	 * does not count its images twice. Always returns true; after a read error the vector may be
	 * only partly filled.
	 */
	boolean resLoadUI(int id, Vector vec, boolean bSet) {
		freeUI(vec, 0);
		InputStream inData = getClass().getResourceAsStream(strUIResource);
		DataInputStream in = new DataInputStream(inData);
		short[] ni = null, frame = null;
		try {
			in.skip(nResPos[4][id]);
			ni = (short[]) loadData(in, 0, 2);
			frame = (short[]) loadData(in, 0, 2);
			short[] data = (short[]) loadData(in, 0, 2);
			// The sequence goes at index 1 because drawUI, getItemRect and the Fin_ helpers read
			// element 1; freeUI reads the images at 0 and the frame ids at 2.
			vec.addElement(ni);
			vec.addElement(data);
			vec.addElement(frame);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Each UI load adds 5 to the loading percent while the result stays below 100.
			if (nStatus >= 1 && bDrawLoad && nLoadPecent + 5 < 100) {
				nLoadPecent += 5;
			}

			in.close();
			resetDib(ni, frame, bSet ? 3 : 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Returns the bytes of raw file record id, stored as a short size followed by that many bytes.
	 * Returns null if the read fails before the array is made.
	 */
	byte[] resLoadRes(int id) {
		InputStream inData = getClass().getResourceAsStream(strFiles);
		DataInputStream in = new DataInputStream(inData);
		byte[] data = null;
		try {
			in.skip(nResPos[2][id]);
			short nSize = in.readShort();
			data = new byte[nSize];
			in.read(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Fills data with data set id in the layout vecGetSetData reads: labels, column format words,
	 * then a String[] and an int[] for each row. Always returns true; a read error leaves the rows
	 * read so far.
	 */
	boolean resLoadData(int id, Vector data) {
		data.removeAllElements();
		InputStream inData = getClass().getResourceAsStream(strDataSets);
		DataInputStream in = new DataInputStream(inData);
		try {
			in.skip(nResPos[1][id]);
			short nCols, nRows, nRowStr, nRowInt;
			String[] strLabel;
			int[] nFormat;
			nCols = in.readShort();
			nRows = in.readShort();
			strLabel = (String[]) loadData(in, nCols, 0);
			nFormat = (int[]) loadData(in, nCols, 1);
			data.addElement(strLabel);
			data.addElement(nFormat);
			// Every row has the same number of strings and of ints, so both counts are read once
			// for the table.
			nRowStr = in.readShort();
			nRowInt = in.readShort();
			for (int i = 0; i < nRows; i++) {
				String[] str = new String[nRowStr];
				int j;
				for (j = 0; j < nRowStr; j++)
					str[j] = in.readUTF();
				data.addElement(str);
				int[] nData = new int[nRowInt];
				for (j = 0; j < nRowInt; j++)
					nData[j] = in.readInt();
				data.addElement(nData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Draws frame nFrame of the sequence data at (px, py). The index wraps, so a 4-entry sequence
	 * at nFrame 9 shows data[1]; this is how a growing timer loops an animation. nPic -1 draws
	 * every piece, and a value of 0 or more draws only that piece.
	 */
	void drawFrame(Graphics g, short[] data, int px, int py, int nFrame,
			int nPic, short[] nClip) {
		int[] nImg = nFramePos[data[nFrame % data.length]];
		for (int i = 0; i < nImg.length; i++) {
			if (nPic >= 0 && i != nPic)
				continue;
			// packed piece: image id in bits 20-31, x and y offsets (biased by 512) in 10-19 and 0-9
			if (((nImg[i] >> 24) & 0xff) != 0xff) {
				// Entries with top byte 0xff hold other data, as read by getKeyFrameData, and are
				// not drawn. Offset example: a stored 10-bit value of 500 gives -12.
				int id = (nImg[i] >> 20) & 0xfff;
				int ox = ((nImg[i] >> 10) & 0x3ff) - 512;
				int oy = (nImg[i] & 0x3ff) - 512;
				int tempx;
				int tempy;
				// drawImg rejects pieces that start beyond these bounds: with a clip they are its
				// right and bottom edges, without one the design size.
				if (nClip != null) {
					tempx = nClip[2];
					tempy = nClip[3];
				} else {
					tempx = decWidth;
					tempy = decHeight;
				}
				drawImg(g, id, px + ox, py + oy, nClip, 0, tempx, tempy);
			}
		}
	}

	/**
	 * Draws a UI loaded by resLoadUI; a vector with fewer than 2 elements, such as one emptied by
	 * freeUI, draws nothing.
	 */
	void drawUI(Graphics g, Vector v, int px, int py, int nFrame, int nPic,
			short[] nClip) {
		if (v.size() < 2)
			return;
		short[] data = (short[]) v.elementAt(1);
		drawFrame(g, data, px, py, nFrame, nPic, nClip);
	}


	/**
	 * Draws sprite id centred on (px, py). nDrawPos holds two ints per sprite. The first has the
	 * image id in bits 22-31 and the source x and y in bits 11-21 and 0-10, each biased by 1024.
	 * The second has a transform code in bits 24-31, the width in 12-23 and the height in 0-11.
	 */
	void drawImg(Graphics g, int id, int px, int py, short[] clip, int nOffx,
			int width, int height) {
		id = id << 1;
		int imageId = (nDrawPos[id] >> 22) & 0x3ff;
		// Image 170 is placed as if in a 640 by 360 layout centred on the design screen; a design
		// width of 800 moves x by -80.
		if (imageId == 170) {
			px += (640 - decWidth) / 2;
			py += (360 - decHeight) / 2;
		}

		// While the player's nFurnishment[0][0] is 0, the first replaceable image is not drawn at
		// all.
		if (game.player != null && game.player.nFurnishment != null
				&& game.player.nFurnishment[0][0] == 0) {

			if (huanImageId != null)
				if (huanImageId[0][0] == imageId) {
					return;

				}
		}
		// Each row of huanImageId starts with an original image id followed by alternatives. A
		// positive huanImageIndex[i] draws that alternative instead, and 0 keeps the original.
		if (huanImageId != null) {
			for (int i = 0; i < huanImageId.length; i++) {
				if (huanImageIndex[i] > 0 && huanImageId[i][0] == imageId) {
					imageId = huanImageId[i][huanImageIndex[i]];
				}
			}
		}

		Image img = drawImg[imageId];
		int dx = ((nDrawPos[id] >> 11) & 0x7ff) - 1024 + nOffx;
		int dy = (nDrawPos[id] & 0x7ff) - 1024;
		int nr = (nDrawPos[id + 1] >> 24) & 0xff;
		int iwx = (nDrawPos[id + 1] >> 12) & 0xfff;
		int iwy = nDrawPos[id + 1] & 0xfff;
		// An image whose count never went positive is still null and is skipped.
		if (img == null) {
			return;
		}
		// Centres the sprite: a 30 by 20 sprite at (100, 50) covers x 85..115 and y 40..60.
		px -= iwx >> 1;
		py -= iwy >> 1;

		int cx = px;
		int cy = py;
		int wx = iwx + cx;
		int wy = iwy + cy;
		// The sprite is cut to the clip rectangle, given as left, top, right, bottom; an empty
		// intersection draws nothing.
		if (clip != null) {
			int left = (short) Math.max(cx, clip[0]);
			int right = (short) Math.min(wx, clip[2]);
			int top;
			int bottom;
			if (right <= left)
				return;
			top = (short) Math.max(cy, clip[1]);
			bottom = (short) Math.min(wy, clip[3]);
			if (bottom <= top)
				return;
			if (cx < clip[0])
				cx = clip[0];
			if (cy < clip[1])
				cy = clip[1];
			if (wx > clip[2])
				wx = clip[2];
			if (wy > clip[3])
				wy = clip[3];
		}

		// Nothing is drawn either when the piece lies wholly left of or above the screen, or
		// starts past width or height.
		if (wx <= cx || wy <= cy || cx >= width || cy >= height || wx <= 0
				|| wy <= 0)
			return;

		// Negative source offsets shift the destination right or down and shrink the region. The
		// region is then cut to the image size, so drawRegion only reads inside the image.
		if (dx < 0) {
			iwx += dx;
			px -= dx;
			dx = 0;
		}
		if (dy < 0) {
			iwy += dy;
			py -= dy;
			dy = 0;
		}
		if (dx + iwx > img.getWidth())
			iwx = img.getWidth() - dx;
		if (dy + iwy > img.getHeight())
			iwy = img.getHeight() - dy;

		// rotated pieces swap width and height
		if (nr == 3 && iwx != iwy) {
			// For codes 1, 3, 6 and 7 the clip box is the swapped size around the same centre: 40
			// by 20 at cx becomes a 20 by 40 box at cx+10, cy-10.
			g.setClip((iwx - iwy) / 2 + cx, (iwy - iwx) / 2 + cy, iwy, iwx);
		} else if (nr == 1 && iwx != iwy) {
			g.setClip((iwx - iwy) / 2 + cx, (iwy - iwx) / 2 + cy, iwy, iwx);
		} else if (nr == 6 && iwx != iwy) {
			g.setClip((iwx - iwy) / 2 + cx, (iwy - iwx) / 2 + cy, iwy, iwx);
		} else if (nr == 7 && iwx != iwy) {
			g.setClip((iwx - iwy) / 2 + cx, (iwy - iwx) / 2 + cy, iwy, iwx);
		} else {
			g.setClip(cx, cy, wx - cx, wy - cy);
		}
		// Image 170 drops the computed clip and may cover the whole design screen.
		switch (imageId) {
		case 170:
			width = decWidth;
			height = decHeight;

			g.setClip(0, 0, decWidth, decHeight);

			break;

		}

		// Each code maps to a drawRegion transform. Codes that swap width and height also shift
		// the destination by half the size difference so the centre stays fixed. Codes 1 and 3
		// first replace the clip with the whole width by height area.
		switch (nr) {
		case 0:

			g.drawRegion(img, dx, dy, iwx, iwy, 0, px, py, Graphics.LEFT
					| Graphics.TOP);
			break;
		case 1:
			g.setClip(0, 0, width, height);
			g.drawRegion(img, dx, dy, iwx, iwy, 6, px + (iwx - iwy) / 2, py
					+ (iwy - iwx) / 2, Graphics.LEFT | Graphics.TOP);
			break;
		case 2:

			g.drawRegion(img, dx, dy, iwx, iwy, 3, px, py, Graphics.LEFT
					| Graphics.TOP);
			break;
		case 3:
			g.setClip(0, 0, width, height);
			g.drawRegion(img, dx, dy, iwx, iwy, 5, px + (iwx - iwy) / 2, py
					+ (iwy - iwx) / 2, Graphics.LEFT | Graphics.TOP);
			break;
		case 4:
			g.drawRegion(img, dx, dy, iwx, iwy, 2, px, py, Graphics.LEFT
					| Graphics.TOP);
			break;

		case 5:
			g.drawRegion(img, dx, dy, iwx, iwy, 1, px, py, Graphics.LEFT
					| Graphics.TOP);
			break;
		case 6:
			g.drawRegion(img, dx, dy, iwx, iwy, 7, px + (iwx - iwy) / 2, py
					+ (iwy - iwx) / 2, Graphics.LEFT | Graphics.TOP);
			break;
		case 7:
			g.drawRegion(img, dx, dy, iwx, iwy, 4, px + (iwx - iwy) / 2, py
					+ (iwy - iwx) / 2, Graphics.LEFT | Graphics.TOP);
			break;
		default:
			break;
		}
		// Restores the full-screen clip so later drawing is not cut by this sprite's clip.
		g.setClip(0, 0, decWidth, decHeight);

	}

	/**
	 * Bounding box of frame nt of a UI sequence, written into clip as left, top, right, bottom;
	 * nothing is written for a vector with fewer than 2 elements.
	 */
	void getItemRect(int ox, int oy, Vector v, int nt, short[] clip) {
		if (v.size() < 2)
			return;
		short[] data = (short[]) v.elementAt(1);
		getFrameRect(ox, oy, data[nt % data.length], clip, -1);
	}

	/**
	 * Rectangle of sprite id centred on (ox, oy), matching where drawImg places it before
	 * clipping.
	 */
	void getItemRect(int ox, int oy, int id, short[] clip) {
		id = id << 1;
		int iwx = (nDrawPos[id + 1] >> 12) & 0xfff;
		int iwy = nDrawPos[id + 1] & 0xfff;
		clip[0] = (short) (ox - (iwx >> 1));
		clip[1] = (short) (oy - (iwy >> 1));
		clip[2] = (short) (clip[0] + iwx);
		clip[3] = (short) (clip[1] + iwy);
	}

	/**
	 * Union of the boxes of the drawable pieces of frame id, or of piece iPic only. The first
	 * piece sets clip and later pieces widen it; if no piece is drawable, clip keeps its old
	 * values.
	 */
	void getFrameRect(int ox, int oy, int id, short[] clip, int iPic) {
		short[] temp = new short[4];
		boolean bSet = false;
		int[] nImg = nFramePos[id];
		if (nImg.length <= 0)
			return;
		for (int i = 0; i < nImg.length; i++) {
			if (iPic >= 0 && i != iPic)
				continue;
			if (((nImg[i] >> 24) & 0xff) != 0xff) {
				int spriteId = (nImg[i] >> 20) & 0xfff;
				int px = ((nImg[i] >> 10) & 0x3ff) - 512;
				int py = (nImg[i] & 0x3ff) - 512;
				if (!bSet) {
					bSet = true;
					getItemRect(ox + px, oy + py, spriteId, clip);
				} else {
					getItemRect(ox + px, oy + py, spriteId, temp);
					if (clip[0] > temp[0])
						clip[0] = temp[0];
					if (clip[1] > temp[1])
						clip[1] = temp[1];
					if (clip[2] < temp[2])
						clip[2] = temp[2];
					if (clip[3] < temp[3])
						clip[3] = temp[3];
				}
			}
		}
	}

	/**
	 * Intersects: rect2 becomes the overlap of both rectangles, and true is returned if that
	 * overlap is not empty. rect2 is changed even when false is returned. Example: (0,0,10,10) and
	 * (5,5,20,20) leave rect2 as (5,5,10,10).
	 */
	static boolean isUnionRect(short[] rect1, short[] rect2) {
		rect2[0] = (short) Math.max(rect1[0], rect2[0]);
		rect2[2] = (short) Math.min(rect1[2], rect2[2]);
		if (rect2[2] <= rect2[0])
			return false;
		rect2[1] = (short) Math.max(rect1[1], rect2[1]);
		rect2[3] = (short) Math.min(rect1[3], rect2[3]);
		if (rect2[3] <= rect2[1])
			return false;
		return true;
	}

	/**
	 * Replaces %0 to %9 with arg entries; a missing or null entry drops the placeholder. A %
	 * followed by any other character emits that character, so %% gives %. Every % needs a
	 * character after it. Example: "Lv %0/%1" with {"5"} gives "Lv 5/".
	 */
	String format(String strTxt, String[] arg) {
		char c;
		int id;
		String strTemp = "";
		for (int i = 0; i < strTxt.length(); i++) {
			c = strTxt.charAt(i);
			if (c != '%')
				strTemp += c;
			else {
				c = strTxt.charAt(++i);
				if (c >= '0' && c <= '9') {
					id = c - '0';
					if (id < arg.length && arg[id] != null)
						strTemp += arg[id];
				} else
					strTemp += c;
			}
		}
		return strTemp;
	}

	/**
	 * Asks the game thread of the activity's surface view to repaint; resetDib calls it during
	 * loading so the progress overlay shows.
	 */
	void update() {
		GameActivity.getInstance().gameSurfaceView.gameThread.repaint();
	}

	void sleep(int nt) {
		try {
			Thread.sleep(nt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the whole entry when is is negative, otherwise line is of it; null for an id outside
	 * strGameData.
	 */
	String getString(int id, int is) {
		return (id >= 0 && id < strGameData.length) ? is < 0 ? strGameData[id]
				: getSubString(strGameData[id], is) : null;
	}

	/**
	 * Returns line id of a '\n'-separated string, counting from 0, or "" when there are fewer
	 * lines. Example: "a\nb\nc" with id 1 gives "b", and with id 5 gives "".
	 */
	String getSubString(String str, int id) {
		int idd;
		String s;
		while (str.length() > 0) {
			idd = str.indexOf('\n');
			if (idd < 0) {
				s = str;
				str = "";
			} else {
				s = str.substring(0, idd);
				str = str.substring(idd + 1);
			}
			if (id <= 0)
				return s;
			id--;
		}
		return "";
	}

	/**
	 * Largest font width among the strings. fw, when given, receives each width and must be at
	 * least as long as str; a null array gives 0.
	 */
	int getMaxWidth(String[] str, int[] fw) {
		int nMax;
		if (str == null)
			nMax = 0;
		else {
			nMax = font.stringWidth(str[0]);
			if (fw != null)
				fw[0] = nMax;
			for (int i = 1; i < str.length; i++) {
				int n = font.stringWidth(str[i]);
				if (fw != null)
					fw[i] = n;
				if (nMax < n)
					nMax = n;
			}
		}
		return nMax;
	}

	/**
	 * Sum of character widths without markup: '&', '|' and the character after each '&' are
	 * skipped, so "a&bc" counts only a and c.
	 */
	int getMaxWidth(String str) {
		int nMax;
		if (str == null)
			nMax = 0;
		else {
			nMax = 0;
			for (int i = 0; i < str.length(); i++)
				if (str.charAt(i) == '&' || str.charAt(i) == '|' || i > 0
						&& str.charAt(i - 1) == '&')
					continue;
				else
					nMax += font.stringWidth("" + str.charAt(i));
		}
		return nMax;
	}

	/**
	 * Wraps text into lines narrower than w, and '\n' and '$' force a break. offsetW narrows only
	 * the first line. Mode true measures the line with the font; Mode false estimates, with ASCII
	 * 1 to 125 taking its width plus 2 and any other character the font height. The character that
	 * overflows starts the next line. With bDel, markup as in getMaxWidth does not count toward
	 * the width.
	 */
	String[] splitString(String strTemp, int w, boolean bDel, int offsetW,
			boolean Mode) {
		char c;
		Vector v = new Vector();
		int nChars = strTemp.length();
		String str, strLine = "";
		int nDelLenght = 0;
		int noffx = offsetW, iw, nLenght = 0;

		for (int i = 0; i < nChars; i++) {
			c = strTemp.charAt(i);
			// A forced break pushes the line even when it is empty, so "a$$b" gives "a", "", "b".
			// It resets the estimated length but not noffx.
			if (c == '\n' || c == '$') {
				nLenght = 0;
				v.addElement(strLine);
				strLine = "";
			} else {
				// Markup widths collect in nDelLenght and are taken off the measured width until
				// the next width break.
				if (bDel && (c == '&' || c == '|' || i > 0
						&& strTemp.charAt(i - 1) == '&'))
					nDelLenght += font.stringWidth(c + "");
				str = strLine + c;
				if (Mode) {
					iw = font.stringWidth(str);
					if (iw - nDelLenght + noffx >= w) {
						noffx = 0;
						nDelLenght = 0;

						v.addElement(strLine);
						strLine = c + "";
					} else
						strLine = str;
				} else {
					int code = c;
					if (code > 0 && code < 126)
						iw = font.charWidth(c) + 2;
					else
						iw = font.getHeight();
					nLenght += iw;
					if (nLenght - nDelLenght + noffx >= w) {
						noffx = 0;
						nLenght = iw;
						nDelLenght = 0;

						v.addElement(strLine);
						strLine = c + "";
					} else
						strLine = str;
				}
			}
		}
		// A trailing empty line is not added, though empty lines produced by breaks are.
		if (strLine.length() > 0)
			v.addElement(strLine);

		String[] strTxt = new String[v.size()];
		for (int i = 0; i < v.size(); i++)
			strTxt[i] = (String) v.elementAt(i);

		v.removeAllElements();
		return strTxt;
	}

	/**
	 * Splits at sn. Splitting stops at the first sn found at index 0, or when no sn remains, and
	 * the rest becomes the last element. Example: "a\nb" gives "a", "b", while "\na" stays one
	 * element.
	 */
	static String[] splitString(String str, char sn) {
		int id;
		Vector v = new Vector();
		while (true) {
			id = str.indexOf(sn);
			if (id <= 0)
				break;
			v.addElement(str.substring(0, id));
			str = str.substring(id + 1);
		}
		v.addElement(str);

		String[] strTxt = new String[v.size()];
		for (int i = 0; i < v.size(); i++)
			strTxt[i] = (String) v.elementAt(i);

		v.removeAllElements();
		return strTxt;
	}

	/**
	 * Draws str with a shadow in nc1 one pixel right and down, then the text in nc0 on top.
	 */
	static void drawDString(String str, int bx, int by, Graphics g, int nc0,
			int nc1) {
		g.setColor(nc1);
		g.drawString(str, bx + 1, by + 1, Graphics.LEFT | Graphics.TOP);
		g.setColor(nc0);
		g.drawString(str, bx, by, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Outlines str: nc1 is drawn one pixel off in each of four directions, then nc0 in the middle.
	 */
	static void draw5DString(String str, int bx, int by, Graphics g, int nc0,
			int nc1, int arg) {
		g.setColor(nc1);
		g.drawString(str, bx + 1, by, arg);
		g.drawString(str, bx - 1, by, arg);
		g.drawString(str, bx, by + 1, arg);
		g.drawString(str, bx, by - 1, arg);
		g.setColor(nc0);
		g.drawString(str, bx, by, arg);
	}

	/**
	 * Draws a shadow in nc1 one pixel above, then the text in nc0, both with anchor arg.
	 */
	static void drawDString(String str, int bx, int by, Graphics g, int nc0,
			int nc1, int arg) {
		g.setColor(nc1);
		g.drawString(str, bx, by - 1, arg);
		g.setColor(nc0);
		g.drawString(str, bx, by, arg);
	}

	/**
	 * Draws digits and a few symbols as pieces of frame npic of uiSTRole, one every fontW pixels;
	 * with bLeft true the start moves left by half the total width. '0'-'9' map to pieces 0-9, '%'
	 * to 10, '-', '/', ':' and '@' to 11, and '*' and '+' to 12.
	 */
	protected void drawString(Graphics g, int px, int py, String strV,
			boolean bLeft, short[] clip, int npic, int fontW) {
		int id;
		if (bLeft)
			px -= strV.length() * fontW / 2;
		for (int i = 0; i < strV.length(); i++) {
			char c = strV.charAt(i);
			id = c - '0';
			switch (c) {
			case '*':
			case '+':
				id = 12;
				break;
			case '-':
			case '/':
			case ':':
			case '@':
				id = 11;
				break;
			case '%':
				id = 10;
				break;
			case '$':
				id = 18;
				break;
			default:
				break;
			}
			// Pieces outside 0..17, such as the 18 given to '$', are not drawn but still take
			// fontW. Any other character whose code minus '0' falls in 0..17 draws that piece.
			if (id >= 0 && id <= 17) {
				drawUI(g, uiSTRole, px, py, npic, id, clip);
				px += fontW;
			} else
				px += fontW;
		}
	}

	/**
	 * Draws a panel of size wx by wy at (px, py). Bpic 0 fills it with nColor, inset by 2 pixels;
	 * Bpic 1 tiles frame nFrame of uiMenu. When nCaseID is 0 or more, a border from that uiMenu
	 * frame follows, with edge pieces every nPicW or nPicH pixels.
	 */
	protected void drawFrame(Graphics g, int px, int py, int wx, int wy,
			int nColor, int nPicW, int nPicH, int Bpic, int nFrame, int nCaseID) {
		int x, y;
		switch (Bpic) {
		case 0:
			g.setColor(nColor);
			g.fillRect(px + 2, py + 2, wx - 4, wy - 4);
			break;
		case 1:
			short[] data = (short[]) uiMenu.elementAt(1);
			int i = nFrame % data.length;
			int[] nImg = nFramePos[data[i]];
			if (nImg.length <= 0)
				return;
			// Tile size comes from the first piece's sprite; frames past 8 step 2 pixels less, so
			// their tiles overlap.
			int id = (nImg[0] >> 20) & 0xfff;
			id = id << 1;
			int wd = (nDrawPos[id + 1] >> 12) & 0xfff;
			if (i > 8)
				wd -= 2;
			int wh = nDrawPos[id + 1] & 0xfff;
			// Number of tiles needed to cover the panel, rounded up: wx 100 and wd 24 give 4 +
			// (4+23)/24 = 5 columns.
			int nEndX = wx / wd + (wx % wd + (wd - 1)) / wd;
			int nEndY = wy / wh + (wy % wh + (wh - 1)) / wh;
			for (int i1 = 0; i1 < nEndY; i1++) {
				for (int j = 0; j < nEndX; j++) {
					// Tiles that would pass the right or bottom edge are drawn with a clip ending
					// at the panel edge.
					if ((i1 + 1) * wh > wy || (j + 1) * wd > wx) {
						// For frames past 8, the last column is drawn 24 pixels in from the right
						// edge and the middle columns use piece 1; a panel at most 24 wide gets
						// only the first column.
						if (i > 8) {
							drawUI(
									g,
									uiMenu,
									px + wx - 24,
									py + i1 * wh,
									i,
									0,
									new short[] { (short) (j * wd + px),
											(short) (i1 * wh + py),
											(short) (px + wx),
											(short) (py + wy), });
						} else {
							drawUI(g, uiMenu, px + j * wd, py + i1 * wh, i, 0,
									new short[] { (short) (j * wd + px),
											(short) (i1 * wh + py),
											(short) (px + wx),
											(short) (py + wy), });
						}
					} else if (i > 8 && j != 0)
						drawUI(g, uiMenu, px + j * wd, py + i1 * wh, i, 1, null);
					else {
						drawUI(g, uiMenu, px + j * wd, py + i1 * wh, i, 0, null);
						if (wx <= 24 && i > 8)
							break;
					}
				}
			}
			break;
		}
		// Edges come first (pieces 4 and 6 along the top and bottom, 5 and 7 along the left and
		// right), then the four corners 0 to 3, so the corners cover the edge ends.
		if (nCaseID >= 0) {
			for (x = nPicW; x < wx - nPicW; x += nPicW) {
				drawUI(g, uiMenu, x + px, py, nCaseID, 4, null);
				drawUI(g, uiMenu, x + px, py + wy, nCaseID, 6, null);
			}
			for (y = nPicH; y < wy - nPicH; y += nPicH) {
				drawUI(g, uiMenu, px, py + y, nCaseID, 5, null);
				drawUI(g, uiMenu, wx + px, py + y, nCaseID, 7, null);
			}
			drawUI(g, uiMenu, px, py, nCaseID, 0, null);
			drawUI(g, uiMenu, px + wx, py, nCaseID, 1, null);
			drawUI(g, uiMenu, px + wx, py + wy, nCaseID, 2, null);
			drawUI(g, uiMenu, px, py + wy, nCaseID, 3, null);
		}
	}

	protected int[] nObjSpeed;
	protected short[][][] nObjPos;

	/**
	 * Outside the running game, draws frame nOffset of uiStartMenuA near the bottom centre with an
	 * arrow on each side; with MoreGame off, entry 5 draws frame 6.
	 */
	protected void drawMenu(Graphics g, String[] strMenu, int px, int py,
			int nLine, int nt) {
		if (nStatus != STRun) {
			drawUI(g, uiStartMenuA, decWidth / 2, decHeight - 50,
					MainMIDlet.MoreGame ? nOffset : nOffset == 5 ? 6 : nOffset, -1,
					null);

			// The arrows move outward by 1, 2 and 3 pixels, changing every two ticks of nt.
			int dd = (nt / 2) % 3 + 1;
			drawUI(g, uiMenu, decWidth / 2 - 72 - dd, decHeight - 50 + 9, 4, 0,
					null);
			drawUI(g, uiMenu, decWidth / 2 + 72 + dd, decHeight - 50 + 9, 4, 1,
					null);
		}
	}

	/**
	 * Offscreen image made anew by each Fin_GrayArray call.
	 */
	Image EffectBuffer;
	Graphics gg;

	/**
	 * Screen to return to after the pause screen; hideNotify sets it and Fin_turnStatus restores
	 * it.
	 */
	public byte nSaveMainStatus;
	/**
	 * Screen that opened the current page, restored by updateWorld when the page closes.
	 */
	public byte nOldStatus;
	/**
	 * Cursor shared by the menus, the scroll pages and the sound screen.
	 */
	public int nOffset;

	private String strHelp[];
	private String strAbout[];
	protected String strOpt[];

	private Thread thread;

	protected byte nInfoType;
	protected byte nInfoSelect;

	/**
	 * nStatus values: 0 is the logo, 1 the start, 2, 3 and 4 the option, help and about pages
	 * (used as literals), and 100 upward the other screens.
	 */
	public static final byte STMenu = 100;

	private final byte STLogo = 0;
	private final byte STStart = 1;
	public final byte STRun = 101;
	public final byte STPause = 102;
	public final byte STRms = 103;
	public final byte STLoading = 104;
	public final byte STDialogue = 105;
	public final byte STLink = 106;
	public final byte STMusic = 107;
	public final byte STAnimation = 108;
	/**
	 * Current screen, read by the input, update and paint code.
	 */
	public static byte nStatus;

	public final byte MNewGame = 0;
	public final byte MLoadGame = 1;
	public final byte MOption = 2;
	public final byte MHelp = 3;
	public final byte MAbout = 4;
	public final byte MMoreGame = 5;
	public final byte MQuit = 6;
	public final boolean SMSMode = false;

	public byte nPreDialogStatus;

	public boolean ShopOpen = true;
	public byte nSaveStatus;

	/**
	 * Music and effects play only while this is set; playSound and playSound2 return at once
	 * otherwise.
	 */
	protected boolean bSound = false;
	/**
	 * Volume 0 to 4, chosen on the sound or option screen.
	 */
	protected byte soundLevel = 0;
	static boolean sound_show;

	/**
	 * True when the storage screen was opened to save, false to load; updateWorld reads a result
	 * only in the load case.
	 */
	protected boolean RmsSave = false;
	
	/**
	 * Last chosen volume, used to restore the music when leaving the link page.
	 */
	protected int savedSoundLevel = 0;

	private byte startCover = 0;

	/**
	 * Indices into strGameData; IDS_SMS and IDS_MENUS2 share 11.
	 */
	static final byte IDS_MENUS = 0;
	static final byte IDS_MENUR = 1;
	static final byte IDS_STUDIO = 2;
	static final byte IDS_HELP = 3;
	static final byte IDS_INFO = 4;
	static final byte IDS_CMD = 5;
	static final byte IDS_LOAD = 6;
	static final byte IDS_MAP = 7;
	static final byte IDS_STRING = 8;
	static final byte IDS_TIPS = 9;
	static final byte IDS_SAVEMAP = 10;
	static final byte IDS_SMS = 11;
	static final byte IDS_MENUS2 = 11;
	static final byte IDS_ABOUT = 12;
	static final byte IDS_JJC = 13;
	static final byte IDS_LEVEL = 16;
	static final byte IDS_POINTINFO = 17;
	static final byte IDS_TASK = 18;

	static final byte MOK = 1;
	static final byte MCANCEL = 2;
	static final byte MCLOSE = 4;
	static final byte MUPDATE = 8;

	static final int KEY_CLEAR = -8;

	static final int KEY_MENU = -9;
	/**
	 * The digit, star and pound key codes equal the character codes of '0' to '9', '*' and '#'.
	 */
	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = 4;
	public static final int KEY_SOFTKEY3 = 23;
	public static final int KEY_PAUSE = 100;
	public static final int KEY_QQGAMECENTER = 200;
	public static final int KEY_UP_ARROW = 19;
	public static final int KEY_DOWN_ARROW = 20;
	public static final int KEY_LEFT_ARROW = 21;
	public static final int KEY_RIGHT_ARROW = 22;
	public static final int KEY_STAR = 42;
	public static final int KEY_POUND = 35;

	private String[] strMenu = null;
	/**
	 * UI vectors filled by resLoadUI; the number passed with each load is the UI record.
	 */
	protected Vector uiSTStatus = new Vector();
	public Vector uiMenu = new Vector();
	protected Vector uiSTRole = new Vector();
	protected Vector uiNumValue = new Vector();
	protected Vector uiBigNumValue = new Vector();
	protected Vector uiStartMenu = new Vector();
	protected Vector uiStartMenuA = new Vector();
	protected Vector uiLoading = new Vector();
	protected Vector uiTitle = new Vector();
	protected Vector uiAnimation = new Vector();

	private int nMenuX, nMenuY;
	private byte nMenuLine;

	protected Vector uiImg = new Vector();

	public int nLoadingTime = 0;
	public int nAnimationTime = 0;
	public int nAnimationLength = 0;

	/**
	 * Data set vectors, filled once by Fin_LoadData with data sets 0 to 8 and emptied by
	 * Fin_freeData.
	 */
	protected Vector nSkillData = new Vector();
	protected Vector nCharacterData = new Vector();
	protected Vector nAttackData = new Vector();
	protected Vector nItemData = new Vector();
	protected Vector nPotionsData = new Vector();
	protected Vector nFurnishmentData = new Vector();
	protected Vector nCompountData = new Vector();
	protected Vector nTaskData = new Vector();
	protected Vector nPetData = new Vector();

	/**
	 * Replaceable images: row i lists an original image id and its alternatives, and
	 * huanImageIndex[i] selects one. Both are read in the constructor and used by drawImg and
	 * replaceUI.
	 */
	public short[][] huanImageId;
	public short[] huanImageIndex;

	public static Games game;

	private short nPointX;
	private short nPointY;

	Bitmap qqlogo;

	/**
	 * Slot 0 plays music through playSound; slots 1 to 6 hold the effects 21 to 26 for playSound2.
	 */
	Player[] nplayer = new Player[7];

	Player mplayer;

	/**
	 * Track and loop count last started, used to resume after a pause.
	 */
	byte nSoundIndex = -1;

	byte nSoundCount = -1;

	public static int lastSaveID = -1;

	protected byte[] nSMSData = new byte[2];
	protected byte[] nSMSEver = new byte[8];
	protected byte[] nSMSSendNum = new byte[12];

	protected byte TipsNum = 0;

	/**
	 * When false, Fin_turnStatus quits the app.
	 */
	boolean Bversion = true;

	boolean BIsLoading = false;

	int nLogoTime = 0;
	/**
	 * Target length of one main-loop tick in milliseconds.
	 */
	final short FRAME_TIME = 50;

	boolean PressKey = false;
	boolean initGame = false;
	boolean initLoading = false;
	boolean isInfoTalk;
	int iReturn = 0;
	/**
	 * Ticks between scripted steps of the tutorial guides; at 50 ms per tick, 10 ticks are about
	 * half a second.
	 */
	private short nBasicOperateTime = 10;

	/**
	 * Reads the header in file order and builds the tables the rest of the class uses; a read
	 * error is printed and leaves the later tables unset. It then loads UI 1 with its images and
	 * reads data set 0 into a vector that is dropped.
	 */
	public MainDisp() {
		try {
			InputStream inData = this.getClass().getResourceAsStream(
					strResource);
			DataInputStream in = new DataInputStream(inData);
			int nSize = in.readInt();
			// header: table count in the top byte, bit 23 flags device data at the end
			boolean bDevice = (((nSize >> 23) & 1) != 0);
			nResPos = new int[nSize >> 24][];
			int i;
			for (i = 0; i < nResPos.length; i++)
				nResPos[i] = (int[]) loadData(in, 0, 1);
			// Table 3's length sets how many images exist; all of them start unreferenced.
			drawImg = new Image[nResPos[3].length];
			nImgCount = new byte[drawImg.length];
			for (i = 0; i < nImgCount.length; i++)
				nImgCount[i] = 0;

			// A header string that is read past without being kept.
			in.readUTF();
			strGameData = (String[]) loadData(in, 0, 0);
			nGameData = (int[]) loadData(in, 0, 1);
			nArea = (int[]) loadData(in, 0, 1);
			nUIRplcmt = (short[]) loadData(in, 0, 2);

			for (i = 0; i < vctUI.length; i++)
				vctUI[i] = new Vector();

			// This array only carries the sprite count times two to loadData, which allocates its
			// own; each sprite takes two ints.
			nDrawPos = new int[in.readShort() << 1];
			nDrawPos = (int[]) loadData(in, nDrawPos.length, 1);

			nSize = nResPos[6].length;
			nFramePos = new int[nSize][];
			nFramCount = new byte[nSize];
			// A count of 0 or less has 256 added: 0 becomes 256 and -10 becomes 246.
			nSize = in.readShort();
			if (nSize <= 0)
				nSize += 256;
			nObjSpeed = new int[nSize];
			nObjPos = new short[nSize][][];
			for (i = 0; i < nSize; i++) {
				nObjSpeed[i] = in.readInt();
				// Byte count of this object's position arrays, each of which has its own length
				// prefix.
				short ns = in.readByte();
				nObjPos[i] = new short[ns][];
				for (int j = 0; j < ns; j++)
					nObjPos[i][j] = (short[]) loadData(in, 0, 2);
			}
			if (bDevice) {
				decID = in.readByte();
				decWidth = in.readShort();
				decHeight = in.readShort();
				Log.e("decWidth/decHeight", decWidth + "," + decHeight);
				byte nc = in.readByte();
				if (nc > 0)
					keyTable = (byte[]) loadData(in, nc << 1, 3);
			}
			short lenght = in.readShort();

			// With no entries huanImageId stays null, and drawImg and replaceUI then skip
			// replacement.
			if (lenght > 0) {
				huanImageId = new short[lenght][];
				huanImageIndex = new short[lenght];
			}
			for (i = 0; i < lenght; i++) {
				short l = in.readShort();
				huanImageId[i] = new short[l];
				for (int j = 0; j < l; j++) {
					huanImageId[i][j] = in.readShort();

				}

			}

			in.close();

			resLoadUI(1, uiImg, true);

			Vector data = new Vector();
			resLoadData(0, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final byte TypeWeapon = 1;
	public final byte TypeHead = 2;
	public final byte TypeArmor = 3;
	public final byte TypeBoots = 4;
	public final byte TypeShield = 5;
	public final byte TypeRing = 6;
	public final byte TypeNecklace = 7;
	public final byte TypeWinds = 8;
	public final byte TypeHp = 9;
	public final byte TypeMp = 10;
	public final byte TypeJewel = 11;
	public final byte TypeFm = 12;
	public final byte TypeJinglian = 13;
	public final byte TypeFudai = 14;
	public final byte TypePet = 15;
	public final byte TypeSucai = 16;

	/**
	 * Music track per level, indexed by game.TollGate in runOption.
	 */
	public byte[] sound = { 2, 2, 2, 2, 2, 3, 3, 1, 3, 3, 3, 3, 4, 4, 4, 4, 4,
			1, 4, 5, 5, 7, 7, 7, 7, 7, 9, 5, 7, 7, 8, 7, 9, 1, 1, 7, 5, 5, 10,
			7, 7, 7, 7, 9, 5, 7, 7, 8, 9, 7, 8, 1, 7, 4, 4, 4, 4, 4, 1, 4, 2, 1,
			1, 4, 9, 9, 9, 9, 1, 4 };

	int nLinkPage = 0;

	Image exitImg = null;
	Image lastImg = null;

	/**
	 * While set, hideNotify does nothing; showNotify clears it.
	 */
	public boolean sms_canvas = false;

	public int ntestRGB = 0xFFFF00FF;
	public int ntestAlp = 1677215;

	boolean GrayScreen = false;

	private short nPoint = 0;
	/**
	 * Touch areas as [left, top, right, bottom, key] in design coordinates. A key of 0 marks a
	 * free slot, and PointerArea returns the key of the first matching slot.
	 */
	public int[][] pointerRect = new int[19][5];

	public int revive = 0;

	/**
	 * Polls the key and pointer once per tick and passes them to the current screen's input code.
	 * Handlers set PressKey, and updateWorld acts on it in the same tick.
	 */
	public void updateKeyStates() {
		int nk = getKey();
		int np = getPointer();

		switch (nStatus) {
		case 2:
			runOption(nk, np);
			break;

		case 3:
		{
			int nl;
			// Scroll range is the line count plus 5, minus the lines that fit. Example: 30 lines,
			// decHeight 360 and nLineH 14: 360/14 = 25, so nl = 10.
			nl = strHelp.length + 5 - (decHeight / nLineH);
			if (nl < 0)
				nl = 0;
			runLoop(nl, nk, np);
			break;
		}
		case 4:
		{
			int nl;
			nl = strAbout.length + 5 - (decHeight / nLineH);
			if (nl < 0)
				nl = 0;
			runLoop(nl, nk, np);
			break;
		}
		case STMenu: {
			// The menu list comes from IDS_MENUS or IDS_MENUS2 depending on MoreGame; getMenu
			// moves nOffset and sets PressKey on confirm.
			nOffset = getMenu(splitString(strGameData[
					MainMIDlet.MoreGame ? IDS_MENUS : IDS_MENUS2], '\n'), 3,
					-1, decHeight - nLineH * 3 - 10, false, nk, np);
			if (np != 0) {
				int px = (np >> 16);
				int py = np & 0x0000FFFF;
				nk = PointerArea(px, py);
			}
			if (nk != 0) {
				clearKey();
				clearPointer();
			}
			// Key and pointer are cleared every tick on the menu, so each press acts once.
			clearKey();
			clearPointer();
			break;
		}
		case STRun: {
			// Each guide flag runs a script: its counter rises every tick, and at each multiple of
			// nBasicOperateTime a hint may show and a key is injected into nk. Between steps nk is
			// 0, so the player's input is ignored, and the last step clears the flag. Example for
			// the skill guide: ticks 10 and 20 inject SOFTKEY1, ticks 30 to 50 SOFTKEY2. If
			// several flags are set, the last block decides nk.
			if (game.player.SkillGuide) {
				if (game.player.SkillGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert(
							"Enter skill menu",
							null, 2);
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.SkillGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert(
							"Move to choose skill",
							null, 2);
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.SkillGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert(
							"Enter detailed menu. You can points and set hot keys",
							null, 2);
					nk = MainDisp.KEY_SOFTKEY2;
				} else if (game.player.SkillGuideTime == nBasicOperateTime * 4) {
					nk = MainDisp.KEY_SOFTKEY2;
				} else if (game.player.SkillGuideTime == nBasicOperateTime * 5) {
					nk = MainDisp.KEY_SOFTKEY2;
					game.player.SkillGuide = false;
				} else
					nk = 0;
				game.player.SkillGuideTime++;
			}
			if (game.player.CombineGuide) {
				if (game.player.CombineGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert(
							"Enter combine menu", null, 2);
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.CombineGuideTime == nBasicOperateTime * 2) {
					nk = KEY_NUM8;
				} else if (game.player.CombineGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert(
							"Choose weapons to combine", null, 2);
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.CombineGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert(
							"Enter detailed menu, choose combine",
							null, 2);
					nk = MainDisp.KEY_SOFTKEY2;
				} else if (game.player.CombineGuideTime == nBasicOperateTime * 5) {
					nk = MainDisp.KEY_SOFTKEY2;
					game.player.CombineGuide = false;
				} else
					nk = 0;
				game.player.CombineGuideTime++;

			}
			if (game.player.EquipGuide) {
				if (game.player.EquipGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("Enter equipment menu",
							null, 2);
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.EquipGuideTime == nBasicOperateTime * 2) {
					nk = KEY_NUM8;
				} else if (game.player.EquipGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert("Choose one weapon",
							null, 2);
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.EquipGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game)
							.alert("Enter detailed menu, choose one weapon",
									null, 2);
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.EquipGuideTime == nBasicOperateTime * 5) {
					nk = MainDisp.KEY_SOFTKEY2;
				} else if (game.player.EquipGuideTime == nBasicOperateTime * 6) {
					nk = MainDisp.KEY_SOFTKEY2;
					game.player.EquipGuide = false;
				} else
					nk = 0;
				game.player.EquipGuideTime++;

			}
			if (game.player.FMGuide) {
				if (game.player.FMGuideTime == nBasicOperateTime) {
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert(
							"Enter equipment menu, choose one weapon",
							null, 2);
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert(
							"Enter detailed menu, choose enchant",
							null, 2);
					nk = KEY_NUM8;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 4) {
					nk = KEY_NUM8;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 5) {
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 6) {
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 7) {
					Dialog.getInstance(game).alert(
							"Choose scroll, yes", null, 2);
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 8) {
					nk = MainDisp.KEY_SOFTKEY2;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 9) {
					nk = MainDisp.KEY_SOFTKEY2;

					game.player.FMGuide = false;
				} else
					nk = 0;
				game.player.FMGuideTime++;

			}
			if (game.player.JingLianGuide) {
				if (game.player.JingLianGuideTime == nBasicOperateTime) {
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.JingLianGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert(
							"Enter equipment menu, choose one weapon",
							null, 2);
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.JingLianGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert(
							"Enter detailed menu, choose enhance",
							null, 2);
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.JingLianGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert(
							"Choose an enhance stone, yes",
							null, 2);
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.JingLianGuideTime == nBasicOperateTime * 5) {
					nk = MainDisp.KEY_SOFTKEY2;
				} else if (game.player.JingLianGuideTime == nBasicOperateTime * 6) {
					nk = MainDisp.KEY_SOFTKEY2;
					game.player.JingLianGuide = false;
				} else
					nk = 0;
				game.player.JingLianGuideTime++;

			}
			if (game.player.StatusGuide) {
				if (game.player.StatusGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("Enter status menu",
							null, 2);
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.StatusGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game)
							.alert("Choose status 4, sure for adding points. Detailed instruction available down the menu",
									null, 2);
					nk = KEY_NUM8;
				} else if (game.player.StatusGuideTime == nBasicOperateTime * 3) {
					nk = KEY_NUM8;
				} else if (game.player.StatusGuideTime == nBasicOperateTime * 4) {
					nk = KEY_NUM2;
				} else if (game.player.StatusGuideTime == nBasicOperateTime * 5) {
					nk = KEY_NUM2;
				} else if (game.player.StatusGuideTime == nBasicOperateTime * 6) {
					nk = MainDisp.KEY_SOFTKEY2;
				} else if (game.player.StatusGuideTime == nBasicOperateTime * 7) {
					nk = MainDisp.KEY_SOFTKEY2;

					game.player.StatusGuide = false;
				} else
					nk = 0;
				game.player.StatusGuideTime++;

			}
			// This guide only shows hints until its last step, which injects SOFTKEY1 and ends it.
			if (game.player.PetJJCGuide) {
				if (game.player.PetJJCGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert(
							"\u8fd9\u91cc\u662f\u53ef\u4ee5\u6311\u6218\u7684\u602a\u7269\u540d\u5b57",
							null, 2);
				} else if (game.player.PetJJCGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert(
							"\u8fd9\u91cc\u662f\u6311\u6218\u9700\u8981\u7684\u91d1\u5e01",
							null, 2);
				} else if (game.player.PetJJCGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert(
							"\u6bcf\u6b21\u6253\u8d62\u90fd\u53ef\u4ee5\u83b7\u5f97\u4e00\u5b9a\u5956\u52b1",
							null, 2);
				} else if (game.player.PetJJCGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert(
							"\u4e0b\u9762\u8fdb\u5165\u6218\u6597\u754c\u9762\uff0c\u4f60\u53ef\u4ee5\u7b49\u5f85\u6218\u6597\u4fe1\u606f\u663e\u793a\u5b8c\u6bd5\u6216\u8005\u6309\u53f3\u8f6f\u952e\u76f4\u63a5\u8df3\u8fc7\u770b\u7ed3\u679c",
							null, 2);
					nk = MainDisp.KEY_SOFTKEY1;
					game.player.PetJJCGuide = false;
				} else
					nk = 0;
				game.player.PetJJCGuideTime++;
			}

			if (game.player.PetGuide) {
				if (game.player.PetGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("Enter fairy menu",
							null, 2);
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("Call for or dismiss fairy",
							null, 2);
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 3) {
					nk = KEY_NUM8;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert("Fairy Status 4, add points",
							null, 2);
					nk = KEY_NUM8;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 5) {
					nk = KEY_NUM8;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 6) {
					nk = KEY_NUM8;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 7) {
					nk = KEY_NUM8;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 8) {
					Dialog.getInstance(game).alert(
							"Fairy Fruit for more Fairy Nature", null, 2);
					nk = MainDisp.KEY_SOFTKEY2;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 9) {
					nk = KEY_NUM4;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 10) {
					nk = KEY_NUM4;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 11) {
					nk = KEY_NUM4;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 12) {
					nk = KEY_NUM4;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 13) {
					nk = MainDisp.KEY_SOFTKEY1;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 14) {
					nk = KEY_NUM8;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 15) {
					nk = KEY_NUM8;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 16) {
					Dialog.getInstance(game).alert(
							"Add points for fairy and they will release learnt skills automatically",
							null, 2);
					nk = MainDisp.KEY_SOFTKEY2;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 17) {
					nk = MainDisp.KEY_SOFTKEY2;
					game.player.PetGuide = false;
				} else {
					nk = 0;
				}
				game.player.PetGuideTime++;
			}
			// game.run returning true means leaving the game for the start menu. The map, buffers,
			// dialog, player and shared data are released, music track 0 restarts and the start
			// UIs reload.
			if (game.run(nk, np)) {

				nStatus = STMenu;
				GrayScreen = false;
				freeMap(game);
				if (game.bufferMap != null)
					game.bufferMap = null;
				if (game.miniMapBuffer1 != null)
					game.miniMapBuffer1 = null;
				if (game.miniMapBuffer2 != null)
					game.miniMapBuffer2 = null;
				Dialog.getInstance(game).freeDialog();

				game.player = null;
				// Sets nPos[3] of every magic to -1.
				for (int i = 0; i < game.gamesData.magics.size(); i++) {
					((Magic) game.gamesData.magics.elementAt(i)).nPos[3] = -1;
				}
				Fin_freeData();

				GameUI.nDrawClass = -1;
				game.TollGate = -1;
				playSound(0, -1);
				resLoadUI(4, uiStartMenuA, false);
				resLoadUI(1, uiImg, true);

				break;
			}
			// Softkeys reach here only while the game shows no menu.
			if (nk != 0 && !game.isMenuHide())
				switch (nk) {
				case KEY_SOFTKEY2:
					// This reads the field nKey rather than nk, so the message appears only while
					// a real key is still recorded.
					if (nKey != 0 && !ShopOpen)
					{
						Dialog.getInstance(game).alert("Store not available yet", null, 2);
					}
					clearKey();
					clearPointer();
					break;

				case KEY_SOFTKEY1:
				case KEY_MENU:
					if (nKey != 0) {
						// Opens game status 6 with the overlays cleared and calls
						// GetsetGameTimer(true), the same call hideNotify makes. nSaveStatus 4 is
						// the status updateWorld restores after a game loads from storage.
						game.getSetStatus(0, 6, true);
						game.overlayUIs.removeAllElements();
						game.overlayUIs.trimToSize();

						nSaveStatus = 4;
						game.player.GetsetGameTimer(true);

					}
					clearKey();
					clearPointer();
					break;

				}
			break;
		}
		case STRms:
			Rms.runkey(RmsSave, nk, np);
			break;

		case STLink: {
			switch (nLinkPage) {
			case 0:

				// bSound is forced on so that playSound(-1) stops and closes the music player,
				// then turned off again.
				bSound = true;
				playSound(-1, -1);
				bSound = false;

				if (nk == KEY_SOFTKEY1) {
					try {
						// Page 1 shows a different picture, and either softkey there quits.
						lastImg = Image.createImage("/logo/last.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					exitImg = null;

					System.gc();
					nLinkPage = 1;
					clearKey();
					clearPointer();
				}
				if (nk == KEY_SOFTKEY2) {
					link_show = false;

					exitImg = null;
					System.gc();
					clearKey();
					clearPointer();

					// Going back to the menu restarts the music only if a positive volume was
					// saved.
					if (savedSoundLevel > 0) {
						bSound = true;
						soundLevel = (byte) savedSoundLevel;
						playSound(0, -1);
					} else {
						bSound = false;
					}
					nStatus = STMenu;
				}
				break;
			case 1:

				if (nk == KEY_SOFTKEY1) {
					MainMIDlet.quitApp();
					clearKey();
					clearPointer();
				}
				if (nk == KEY_SOFTKEY2) {
					MainMIDlet.quitApp();
					clearKey();
					clearPointer();
				}

				break;
			}
			break;

		}
		case STMusic: {
			// The left and right hit areas change the volume; the bottom-left one confirms.
			setPointerRect(0, decWidth / 2 - 100, decHeight / 2 - 22, 75, 50,
					KEY_LEFT_ARROW);
			setPointerRect(1, decWidth / 2 + 50, decHeight / 2 - 22, 75, 50,
					KEY_RIGHT_ARROW);
			setPointerRect(2, 0, decHeight - 50, 100, 50, KEY_SOFTKEY1);
			if (np != 0) {
				int px = (np >> 16);
				int py = np & 0x0000FFFF;
				nk = PointerArea(px, py);
			}
			if (nk != 0) {
				// Volume 0 to 4, changed with left and right, with wrap. The confirm keys set
				// PressKey, and updateWorld applies the choice.
				nOffset = runLRUD(nOffset, 5, nk, 5);
				clearKey();
				clearPointer();
				switch (nk) {
				case KEY_SOFTKEY1:
				case KEY_SOFTKEY3:
				case KEY_NUM5:
					PressKey = true;

					clearKey();
					clearPointer();

					break;
				}
			}
			break;
		}
		case STAnimation:
			// The animation runs at three ticks per frame, and paint advances nAnimationTime, so
			// it ends itself at frame count times 3 minus 1 (29 for 10 frames). The skip area ends
			// it sooner.
			if (nAnimationTime == nAnimationLength * 3 - 1) {
				PressKey = true;
				clearKey();
				clearPointer();
			}
			setPointerRect(0, decWidth - 100, decHeight - 50, 75, 50,
					MainDisp.KEY_SOFTKEY2);
			if (np != 0) {
				int px = (np >> 16);
				int py = np & 0x0000FFFF;
				nk = PointerArea(px, py);
			}
			switch (nk) {
			case KEY_SOFTKEY2:
				PressKey = true;
				clearKey();
				clearPointer();
				break;
			}
			break;
		}

	}

	/**
	 * Option page input: row 0 is volume 0-4, and rows 1 and 2 are HP and MP auto-restore from 0%
	 * to 90% in steps of 10. Up and down change the row with wrap; left and right change the
	 * current row's value.
	 */
	public void runOption(int nKey, int np) {
		setPointerRect(0, 0, decHeight - 50, 100, 50, KEY_SOFTKEY1);
		setPointerRect(1, decWidth - 100, decHeight - 50, 100, 50, KEY_SOFTKEY2);
		if (np != 0) {
			int px = (np >> 16);
			int py = np & 0x0000FFFF;
			PointerArea(px, py);
			// A tap first picks the row from a 3 by 1 grid of 200 by 60 cells starting 60 pixels
			// down. The left and right areas then move to that row, so row 1 puts them at y 110.
			int nc = getPointerNum(px, py, 3, 1, decWidth / 2 - 100, 60, 200,
					60, 0, 0);
			if (nc != -1)
				nOffsetY = (short) nc;
			setPointerRect(2, decWidth / 2 - 80, nOffsetY * 60 + 50, 100, 50,
					KEY_LEFT_ARROW);
			setPointerRect(3, decWidth / 2 + 60, nOffsetY * 60 + 50, 100, 50,
					KEY_RIGHT_ARROW);
			nKey = PointerArea(px, py);
		}
		if (nKey != 0) {
			nOffsetY = runLRUD(nOffsetY, 3, nKey, 6);
			switch (nOffsetY) {
			case 0:
				nOffsetX1 = runLRUD(nOffsetX1, 5, nKey, 5);
				// A positive volume plays the menu music when the page was opened from the menu,
				// otherwise the current level's track. Volume 0 stops the player, with bSound
				// forced on for that call.
				soundLevel = (byte) nOffsetX1;
				if (soundLevel > 0) {
					savedSoundLevel = soundLevel;
					bSound = true;
					if (nOldStatus == STMenu) {
						playSound(0, -1);
						break;
					}
					playSound(sound[game.TollGate], -1);
					break;
				}
				savedSoundLevel = soundLevel;
				bSound = true;
				playSound(-1, -1);
				bSound = false;
				break;
			case 1:
				nOffsetX2 = runLRUD(nOffsetX2, 10, nKey, 5);
				// Stored as a percent: value 3 gives 30.
				game.AutoDrink[0] = (byte) (nOffsetX2 * 10);
				break;
			case 2:
				nOffsetX3 = runLRUD(nOffsetX3, 10, nKey, 5);
				game.AutoDrink[1] = (byte) (nOffsetX3 * 10);
				break;
			}
			clearKey();
			clearPointer();
			// Both groups of softkeys close the page through PressKey and set game.bUpdate to
			// 0x7f; the settings were already applied above.
			switch (nKey) {
			case KEY_CLEAR:
			case KEY_SOFTKEY2:
				PressKey = true;
				clearKey();
				clearPointer();
				game.bUpdate = 0x7f;
				break;
			case KEY_SOFTKEY1:
			case KEY_SOFTKEY3:
			case KEY_NUM5:
				PressKey = true;
				clearKey();
				clearPointer();
				game.bUpdate = 0x7f;
				break;
			}
		}
	}

	/**
	 * Scrolls nOffset over 0..nMax-1 with up and down only, without wrap; nMaxH keeps the range
	 * for pointerMessage.
	 */
	public void runLoop(int nMax, int nKey, int np) {
		nMaxH = (short) nMax;
		setPointerRect(0, decWidth / 2 - 50, decHeight - 50, 50, 50,
				KEY_UP_ARROW);
		setPointerRect(1, decWidth / 2 + 10, decHeight - 50, 50, 50,
				KEY_DOWN_ARROW);
		setPointerRect(2, 0, decHeight - 50, 100, 50, KEY_SOFTKEY1);
		setPointerRect(3, decWidth - 100, decHeight - 50, 100, 50, KEY_SOFTKEY2);
		if (np != 0) {
			int px = (np >> 16);
			int py = np & 0x0000FFFF;
			nKey = PointerArea(px, py);
		}
		if (nKey != 0) {
			nOffset = runLRUD(nOffset, nMax, nKey, 2);
			switch (nKey) {
			case KEY_CLEAR:
			case KEY_SOFTKEY2:
				PressKey = true;
				clearKey();
				clearPointer();
				game.bUpdate = 0x7f;
				break;
			case KEY_SOFTKEY1:
			case KEY_SOFTKEY3:
			case KEY_NUM5:
				PressKey = true;
				clearKey();
				clearPointer();
				game.bUpdate = 0x7f;
				break;
			}
		}
	}

	/**
	 * Acts on menu entry menuOffset; updateWorld passes menuType 0. Returns true only after
	 * quitting a running game back to the start menu.
	 */
	public boolean doSelect(int menuOffset, int menuType) {

		switch (menuOffset) {
		case MNewGame:
			if (menuType == 0) {
				// Start-menu images are released before newGame is called; nStatus moves to STRun
				// only if newGame succeeds.
				freeUI(uiImg, 0);
				freeUI(uiStartMenuA, 0);
				strMenu = null;
				System.gc();
				if (game.newGame()) {

					nStatus = STRun;
				}
				break;
			}
			if (menuType == 1) {
				// Saving is refused on these levels.
				if (game.TollGate == 7 || game.TollGate == 17
						|| game.TollGate == 33 || game.TollGate == 34
						|| game.TollGate == 38 || game.TollGate == 50
						|| game.TollGate == 51 || game.TollGate == 58
						|| game.TollGate == 67) {
					Dialog.getInstance(game).alert("cannot save", null, 2);
					break;
				}
				Rms = new RMSMg(game);
				nOldStatus = nStatus;
				nStatus = STRms;
				RmsSave = true;
				break;
			}

			break;

		case MLoadGame:
			if (menuType == 0) {
				Rms = new RMSMg(game);
				nOldStatus = nStatus;
				nStatus = STRms;
				RmsSave = false;
				break;

			} else if (menuType == 1) {

				Rms = new RMSMg(game);
				nOldStatus = nStatus;
				nStatus = STRms;
				RmsSave = false;
			}

			break;

		case MOption:
			nOldStatus = nStatus;
			nStatus = 2;
			nOffsetY = 0;
			// The option cursors start from the current settings: AutoDrink[0] of 30 gives 3.
			nOffsetX1 = soundLevel;
			nOffsetX2 = game.AutoDrink[0] / 10;
			nOffsetX3 = game.AutoDrink[1] / 10;
			break;

		case MHelp:
			if (menuType == 0 || menuType == 1) {
				nOldStatus = nStatus;
				nStatus = 3;
				nOffset = 0;
			}
			break;

		case MAbout:
		{
			if (menuType == 0) {
				nOldStatus = nStatus;
				nStatus = 4;
				nOffset = 0;
			}
			// When quitGame agrees, leaves the running game, resets the level and reloads the
			// start menu.
			if (menuType == 1 && game.quitGame()) {

				GameUI.nDrawClass = -1;
				game.TollGate = -1;

				resLoadUI(4, uiStartMenuA, false);
				resLoadUI(1, uiImg, true);
				nStatus = STMenu;
				nOffset = 0;
				playSound(0, -1);
				GamesData.FlyCrossMap = false;
				return true;
			}
			break;
		}

		case MMoreGame:
		{
			// With MoreGame on, opens a store search through an ACTION_VIEW intent; otherwise this
			// entry saves the settings and quits, as MQuit does.
			if (MainMIDlet.MoreGame) {

				String url = "market://search?q=pub:ExamplePublisher";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				GameActivity.getInstance().startActivity(intent);
			} else {
				Rms = new RMSMg(game);
				Rms.saveSetting();
				Rms = null;
				MainMIDlet.quitApp();
			}
			break;
		}

		case MQuit:
			Rms = new RMSMg(game);
			Rms.saveSetting();
			Rms = null;
			MainMIDlet.quitApp();
			break;

		}

		return false;

	}
	
	/**
	 * Applies what the input handlers chose this tick, mostly when PressKey is set. Pages 2 to 4
	 * return to nOldStatus with the cursor on their own menu entry.
	 */
	public void updateWorld() {
		switch (nStatus) {
		case 2:
			if (PressKey) {
				nStatus = nOldStatus;
				nOffset = MOption;
				PressKey = false;
			}
			break;

		case 3:
			if (PressKey) {
				nStatus = nOldStatus;
				nOffset = MHelp;
				PressKey = false;
			}
			break;

		case 4:
			if (PressKey) {
				nStatus = nOldStatus;
				nOffset = MAbout;
				PressKey = false;
			}
			break;

		case STMenu:
			if (PressKey) {
				doSelect(nOffset, 0);
				PressKey = false;
			}
			break;

		case STRms: {
			if (PressKey) {
				PressKey = false;
				nStatus = nOldStatus;
				// Coming back to the menu puts the cursor on Load Game.
				if (nOldStatus == STMenu)
					nOffset = MLoadGame;
				if (!RmsSave) {
					// Result 2 starts a new game and result 1 resumes a loaded one. If newGame
					// fails, the start image reloads and nStatus stays on the old screen.
					byte nt = Rms.getResult();
					if (nt == 2) {
						freeUI(uiImg, 0);
						// Flag 2 frees the start-menu images at once rather than at the next load.
						freeUI(uiStartMenuA, 2);
						strMenu = null;
						System.gc();
						if (!game.newGame()) {
							resLoadUI(1, uiImg, true);
							break;
						}
						nStatus = STRun;
					} else if (nt == 1) {
						freeUI(uiImg, 0);
						freeUI(uiStartMenuA, 2);
						strMenu = null;
						System.gc();
						nStatus = STRun;
						// A saved in-game status is restored, the UI layers reset, and
						// GetsetGameTimer(false) is called.
						if (nSaveStatus != 0) {
							game.getSetStatus(0, nSaveStatus, true);
							GameUI.nDrawClass = -1;
							GameUI.nUIOldStatus = 0;
							GameUI.nUILayer = 1;
							game.overlayUIs.removeAllElements();
							clearKey();
							clearPointer();
							if (game.player != null)
								game.player.GetsetGameTimer(false);
						}

					}

				}
				Rms = null;
			}
			break;
		}

		case STMusic: {
			// The sound screen stays until OK; the volume picked there turns the music on or off.
			if (!PressKey)
				break;
			GameActivity.isPlayMusic = nOffset > 0;
			// Help and about text are wrapped to lines and the raw strings dropped, and the six
			// effect players are created. Because the strings are dropped, this must run once;
			// clearing initGame below ensures it.
			if (initGame) {
				Rms = null;
				startCover = 0;
				strHelp = splitString(strGameData[3], decWidth - 20, false, 0,
						true);
				strAbout = splitString(strGameData[12], decWidth - 20, false,
						0, true);
				strGameData[3] = null;
				strGameData[12] = null;
				game.smsDetailInit();
				// The effect slots, once (playSound2): 21 sound1 a blow that lands (XObj.hurt),
				// 22 sound2 a skill cast (GamesData.Fin_UsedSkill), 23 sound3 a level-up
				// (XPlayer.addExp), 24 sound4 goods picked up (GamesData.update), 25 sound5 a
				// potion drunk (Games.drinkPotion), 26 sound6 the player's fall (XPlayer.dead).
				for (int i = 21; i <= 26; i++)
					Fin_LoadMusic(i);
			}
			if (!GameActivity.isPlayMusic) {
				bSound = false;
				soundLevel = 0;
				savedSoundLevel = 0;
			} else {
				bSound = true;
				soundLevel = (byte) nOffset;
				savedSoundLevel = nOffset;
				playSound(0, -1);
			}
			// An animation of one frame or less is skipped, going straight to the menu and freeing
			// its images.
			short[] data = (short[]) uiAnimation.elementAt(1);
			nAnimationLength = data.length;
			if (nAnimationLength <= 1) {
				nStatus = STMenu;
				freeUI(uiAnimation, 2);
			} else {
				nStatus = STAnimation;
			}
			if (!initGame) {
				nOffset = 107;
			} else {
				nOffset = 0;
			}
			PressKey = false;
			initGame = false;
			break;
		}

		case STAnimation:
			if (PressKey) {
				PressKey = false;
				nStatus = STMenu;
				freeUI(uiAnimation, 2);
			}
			break;
		}

	}

	private void drawStatus(Graphics g) {
		if (strMenu != null)
			drawMenu(g, strMenu, nMenuX, nMenuY, nMenuLine, nTimer);
	}
	
	/**
	 * Draws the current screen; any exception is printed and ends this frame's drawing. The
	 * loading overlay or a dialog is drawn last, over every screen except the pause screen and the
	 * link pictures.
	 */
	public void paint(Graphics g) {
		try

		{
			g.setFont(font);
			if (link_show) {
				switch (nLinkPage) {
				case 0:
					if (exitImg != null)
						g.drawImage(exitImg, 0, 0, 0);

					break;
				case 1:
					if (lastImg != null)
						g.drawImage(lastImg, 0, 0, 0);

					break;

				}
			}

			else {
				switch (nStatus) {
				// Centres the logo bitmap on a filled background.
				case STLogo:
					if (nTimer > 150) {
						g.setColor(0x263A);
					} else {

						g.setColor(-1);
					}

					g.fillRect(0, 0, decWidth, decHeight);
					g.drawgif(bitmap, (decWidth - bitmap.getWidth()) / 2,
							(decHeight - bitmap.getHeight()) / 2, 0);
					break;

				case STStart:
				case STMenu:
					if (uiImg.size() > 0) {
						// startCover 0 shows the animated start image and 1 a black screen; run()
						// sets 1 while loading, and the sound screen resets it.
						switch (startCover) {
						case 0:
							drawUI(g, uiImg, decWidth / 2, decHeight / 2,
									nTimer, -1 , null);
							break;
						case 1:
							g.setColor(0);
							g.fillRect(0, 0, decWidth, decHeight);
							break;
						}
					}
					if (nStatus == STMenu) {
						drawStatus(g);
					}
					break;

				case 2: {
					drawFrame(g, 0, 0, decWidth, decHeight, 1248525, 24, 24,
							1, 5, 0);
					int px = 40;
					int py = 40;
					int dd = (nTimer / 2) % 3 + 1;

					drawDString("Volume", decWidth / 2 - px - font.stringWidth(
							"Volume") / 2 - 30, py + 26, g, 0xffffff, 0, 20);

					if (nOffsetX1 == 0)
						drawUI(g, uiMenu, decWidth / 2 + px, py + 28, 15, 2,
								null);
					else {
						// The filled bar is clipped to 4 pixels plus 7 per level after the first,
						// so level 1 shows 4 pixels and level 4 shows 25; level 0 draws the muted
						// piece instead.
						short[] clipA = new short[4];
						clipA[0] = (short) (decWidth / 2 + px - 12);
						clipA[1] = (short) (py + 25);
						clipA[2] = (short) (decWidth / 2 + px - 12 + 4 + (nOffsetX1 - 1)
								* 7);
						clipA[3] = (short) (py + 45);
						drawUI(g, uiMenu, decWidth / 2 + px, py + 28, 15, 0, null);
						drawUI(g, uiMenu, decWidth / 2 + px, py + 28, 15, 1,
								clipA);
					}

					// The selected row's arrows bob outward like the menu arrows.
					drawUI(g, uiMenu, decWidth / 2 + px - 22
							- (nOffsetY == 0 ? dd : 0), py + 35, 4, 0, null);
					drawUI(g, uiMenu, decWidth / 2 + px + 22
							+ (nOffsetY == 0 ? dd : 0), py + 35, 4, 1, null);

					py += 60;
					drawDString("HP restore", decWidth / 2 - px
							- font.stringWidth("HP restore") / 2 - 30, py + 26, g,
							0xffffff, 0, 20);
					String tempS1 = game.AutoDrink[0] + "%";
					if (game.AutoDrink[0] == 0) {
						tempS1 = "none";
					}
					drawDString(tempS1, decWidth / 2 + px
							- font.stringWidth(tempS1) / 2, py + 26, g, 0xffffff, 0,
							20);

					drawUI(g, uiMenu, decWidth / 2 + px - 22
							- (nOffsetY == 1 ? dd : 0), py + 35, 4, 0, null);
					drawUI(g, uiMenu, decWidth / 2 + px + 22
							+ (nOffsetY == 1 ? dd : 0), py + 35, 4, 1, null);

					GameUI.drawCommand(g, "OK", "Back", 10, decHeight - 4, 0);

					py += 60;
					drawDString("MP restore", decWidth / 2 - px
							- font.stringWidth("MP restore") / 2 - 30, py + 26, g,
							0xffffff, 0, 20);
					String tempS2 = game.AutoDrink[1] + "%";
					if (game.AutoDrink[1] == 0) {
						tempS2 = "none";
					}
					drawDString(tempS2, decWidth / 2 + px
							- font.stringWidth(tempS2) / 2, py + 26, g, 0xffffff, 0,
							20);

					drawUI(g, uiMenu, decWidth / 2 + px - 22
							- (nOffsetY == 2 ? dd : 0), py + 35, 4, 0, null);
					drawUI(g, uiMenu, decWidth / 2 + px + 22
							+ (nOffsetY == 2 ? dd : 0), py + 35, 4, 1, null);

					GameUI.drawCommand(g, "OK", "Back", 10, decHeight - 4,
							0xffffff);

					break;
				}

				case 3:
					drawFrame(g, 0, 0, decWidth, decHeight, 1248525, 24, 24,
							1, 5, 0);
					Dialog.getInstance(game).drawMessage(g, 10, 4,
							decWidth - 10, decHeight - 25, strHelp, nOffset,
							null, 0xffffff, 0, true);
					GameUI.drawCommand(g, "OK", "Back", 10, decHeight - 4,
							0xffffff);
					break;

				case 4:
					drawFrame(g, 0, 0, decWidth, decHeight, 1248525, 24, 24,
							1, 5, 0);
					Dialog.getInstance(game).drawMessage(g, 10, 4,
							decWidth - 10, decHeight - 25, strAbout, nOffset,
							null, 0xffffff, 0, true);
					GameUI.drawCommand(g, "OK", "Back", 10, decHeight - 4,
							0xffffff);
					break;

				case STRun:
					if (!GrayScreen)
					{
						game.draw(g);
						// The title banner lasts 36 paints and shows frame showTitleIndex/3, so 12
						// frames.
						if (game.showTitle) {
							drawUI(g, uiTitle, decWidth / 2, decHeight / 2,
									game.showTitleIndex / 3, -1, null);
							drawFrame(g, -20, 200, decWidth + 40, 30, 1248525,
									24, 24, 1, 8, 0);
							draw5DString(game.nTitleName[game.showTitleName],
									decWidth / 2, 200 + (30 - font.getHeight())
											/ 2, g, 0xffffff, 0, 17);
							game.showTitleIndex++;
							if (game.showTitleIndex == 36) {
								game.showTitleIndex = 0;
								game.showTitle = false;
							}
						}
					} else {
						// Gray mode redraws the game to an offscreen image and shows it in gray.
						Fin_GrayArray(g);
					}

					if (game.isMenuHide() && strMenu == null)
						break;
					drawStatus(g);
					break;
				case STPause:
					drawMusic(g, (decHeight - nLineH * 2) / 2);
					g.setColor(0xffffff);
					g.drawString("Tap to continue", decWidth / 2
							- font.stringWidth("Tap to continue") / 2, decHeight / 2
							- font.getHeight() / 2, 0);
					// The pause screen returns here, so no overlay or dialog covers it.
					return;

				case STRms:
					if (Rms != null)
						Rms.draw(g);
					break;

				case STMusic: {
					
					int	py = (decHeight - 60) / 2;
					
					drawMusic(g, py);
					drawUI(g, uiStartMenuA, decWidth / 2, py - 20, 7, 0, null);

					int dd = (nTimer / 2) % 3 + 1;

					if (nOffset == 0)
						drawUI(g, uiMenu, decWidth / 2, py + 3 + 25, 15, 2, null);
					else {
						short[] clipA = new short[4];
						clipA[0] = (short) (decWidth / 2 - 12);
						clipA[1] = (short) (py + 25);
						clipA[2] = (short) (decWidth / 2 - 12 + 4 + (nOffset - 1)
								* 7);
						clipA[3] = (short) (py + 20 + 25);
						drawUI(g, uiMenu, decWidth / 2, py + 3 + 25, 15, 0, null);
						drawUI(g, uiMenu, decWidth / 2, py + 3 + 25, 15, 1,
								clipA);
					}

					drawUI(g, uiMenu, decWidth / 2 - 30 - dd, py + 35, 4, 0, null);
					drawUI(g, uiMenu, decWidth / 2 + 30 + dd, py + 35, 4, 1, null);

					String[] str = splitString(
							"\u5173\u95ed\u6e38\u620f\u97f3\u4e50\u53ef\u4ee5\u63d0\u9ad8\u6e38\u620f\u8fd0\u884c\u901f\u5ea6",
							decWidth - 20, false, 0, true);
					g.setColor(0xffffff);
					// When the hint wraps to more than one line, two fixed parts of it are drawn
					// at y 225 and 245; otherwise the whole hint is drawn at y 300.
					if (str.length > 1) {
						drawDString(
								"\u5173\u95ed\u6e38\u620f\u97f3\u4e50\u53ef\u4ee5", decWidth / 2
										- font
												.stringWidth("\u5173\u95ed\u6e38\u620f\u97f3\u4e50\u53ef\u4ee5")
										/ 2, 225, g, 0xffffff, 0);
						drawDString(
								"\u63d0\u9ad8\u6e38\u620f\u8fd0\u884c\u901f\u5ea6", decWidth / 2
										- font
												.stringWidth("\u63d0\u9ad8\u6e38\u620f\u8fd0\u884c\u901f\u5ea6")
										/ 2, 245, g, 0xffffff, 0);
					} else {
						drawDString(
								"\u5173\u95ed\u6e38\u620f\u97f3\u4e50\u53ef\u4ee5\u63d0\u9ad8\u6e38\u620f\u8fd0\u884c\u901f\u5ea6", decWidth / 2
										- font
												.stringWidth("\u5173\u95ed\u6e38\u620f\u97f3\u4e50\u53ef\u4ee5\u63d0\u9ad8\u6e38\u620f\u8fd0\u884c\u901f\u5ea6")
										/ 2, 300, g, 0xffffff, 0);
					}

					GameUI.drawCommand(g, "OK", "", 10, decHeight - 4, 0xffffff);
					
					break;
				}

				case STAnimation: {
					
					drawMusic(g, 0);

					nAnimationTime++;
					drawUI(g, uiAnimation, decWidth / 2, decHeight / 2, nAnimationTime / 3, -1,
							null);
					GameUI.drawCommand(g, "", "Skip", 10, decHeight - 4, 0xFFFFFF);
					
					break;
				}
				}
				// Loading overlay, shown while the percent is positive and bLoadShow is set; run()
				// clears bLoadShow during the logo.
				if (nLoadPecent > 0 && bLoadShow) {

					drawMusic(g, 0);

					int py = decHeight / 4;

					g.setColor(0xffffff);
					g.drawString(nLoadPecent + "%", decWidth - 80,
							decHeight - 30, 0);

					// Inside a level, the overlay also shows the level name from IDS_MAP, its
					// recommended level unless that is "0", and tip TipsNum from IDS_TIPS.
					if (game != null && game.TollGate >= 0) {
						// Keeps the spinner counter small by restarting it after 1000.
						nLoadingTime++;
						if (nLoadingTime > 1000) {
							nLoadingTime = 0;
						}
						drawUI(g, uiLoading, decWidth / 2, decHeight - 30, (nLoadingTime / 2) % 4, -1,
								null);

						String strLoad = getSubString(strGameData[IDS_MAP],
								game.TollGate);
						int wx = font.stringWidth(strLoad);
						int px = (decWidth - wx) >> 1;

						g.setColor(0xffffff);

						g.drawString(strLoad, px + 2, py - font.getHeight() / 2,
								Graphics.LEFT | Graphics.TOP);
						String strLevel = getSubString(strGameData[IDS_LEVEL],
								game.TollGate);
						if(!strLevel.equals("0"))
						{
						strLevel = "Recommend Level "+strLevel;
						wx = font.stringWidth(strLevel);
						px = (decWidth - wx) >> 1;
						g.setColor(0xffffff);
						g.drawString(strLevel, px + 2, py-font.getHeight() / 2+30,
								Graphics.LEFT | Graphics.TOP);
						}
						String[] str0;
						str0 = splitString(
								getSubString(strGameData[IDS_TIPS], TipsNum),
								decWidth - 40, false, 0, true);

						g.setColor(0xffffff);
						drawDString("Tips:", decWidth / 2
								- font.stringWidth("Tips:") / 2, (decHeight / 2) - 15,
								g, 0xffffff, 0);
						// A tip that wraps goes through the dialog message box; a single line is
						// centred instead.
						if (str0.length > 1) {
							Dialog.getInstance(game).drawMessage(g, 20,
									decHeight / 2 + 10, decWidth-40, 150, str0, 0, null,
									0xffffff, 0, false);
						} else
							drawDString(getSubString(strGameData[IDS_TIPS],
									TipsNum), decWidth / 2
									- font.stringWidth(getSubString(
											strGameData[IDS_TIPS], TipsNum)) / 2,
									(decHeight / 2) + 10, g, 0xffffff, 0);
					}
				} else if (Dialog.strInfo != null) {
					Dialog.getInstance(game).draw(g);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	/**
	 * While set, paint shows only the link page picture.
	 */
	static boolean link_show = false;
	/**
	 * Fills the whole design screen with a dark background colour.
	 */
	void drawMusic(Graphics g, int py) {

		g.setColor(0x230A04);
		g.fillRect(0, 0, decWidth, decHeight);
	}

	/**
	 * Brightens or darkens nColor by nDelta per channel, clamped to 0..255, where i 0 is blue, 1
	 * green and 2 red. Example: 0x102030 with -0x18 gives red 0, green 8 and blue 0x18.
	 */
	void setColor(Graphics g, int nColor, int nDelta) {
		int[] rgb = new int[3];
		for (int i = 0; i < 3; i++) {
			rgb[i] = (nColor >> (i << 3)) & 0xff;
			rgb[i] += nDelta;
			rgb[i] = Math.min(255, Math.max(0, rgb[i]));
		}
		g.setColor(rgb[2], rgb[1], rgb[0]);
	}

	protected void clearKey() {
		nStop = 0;
		nKey = 0;
		nPressed = 0;
		nReleased = 0;
	}

	/**
	 * Returns the recorded key on every poll while it is held, so a held key repeats once per
	 * tick. After keyReleased it returns the key one last time, then clears it and sets nReleased
	 * to 16, which counts down one per poll. A tap pressed and released between polls is therefore
	 * returned once.
	 */
	protected int getKey() {
		int nv = 0;
		if (nReleased > 0)
			nReleased--;
		if (nPressed > 0)
			nPressed--;
		else if (nKey != 0) {
			nv = nKey;
			if (nPressed < 0)
				nPressed = 0;
		}
		if (nStop != 0) {
			nStop = 0;
			nKey = 0;
			nPressed = 0;
			nReleased = 16;
		}
		return nv;
	}

	/**
	 * Only a release of the recorded key counts; the clearing happens at the next getKey.
	 */
	public void keyReleased(int nCode) {
		if (nKey != 0 && nKey == nCode) {
			nStop = -1;
			if (nReleased <= 0)
				nReleased = 8;
		}
	}

	/**
	 * Remaps the code through keyTable, then records it; a press from idle, outside the release
	 * countdown, marks nPressed -1. On the pause screen any key resumes through Fin_turnStatus.
	 */
	public void keyPressed(int nCode) {

		if (keyTable != null)
			for (int i = 0; i < keyTable.length; i += 2)
				if (nCode == keyTable[i]) {
					nCode = keyTable[i + 1];
					break;
				}
		if (nKey != nCode) {
			if (nKey == 0 && nReleased <= 0)
				nPressed = -1;
			else
				nPressed = 0;
			nKey = nCode;
			nStop = 0;
		}
		if (nStatus == STPause) {
			nKey = KEY_PAUSE;
			Fin_turnStatus(nKey);
		}
	}

	/**
	 * Runs when the app is hidden. It keeps the screen to return to (not overwriting it on a
	 * second hide), calls GetsetGameTimer(true), stops the music and lets the loop sleep. With
	 * sms_canvas set, none of this happens.
	 */
	public void hideNotify() {
		if (sms_canvas) {
			return;
		}
		if (game != null && game.player != null) {
			game.player.GetsetGameTimer(true);
		}
		playSound(-1, 0);

		if (nStatus != STPause)
			nSaveMainStatus = nStatus;
		nStatus = STPause;

		bSleepThread = true;
		if (bSound && nplayer[0] != null) {

			nplayer[0].stop();
		}

	}

	/**
	 * Wakes the loop and restarts the music player if one exists; the screen stays on pause until
	 * a key press or a tap.
	 */
	public void showNotify() {
		bSleepThread = false;
		sms_canvas = false;

		if (game != null) {
			game.bUpdate = 0x7f;
		}
		if (bSound && nplayer[0] != null) {
			nplayer[0].start();
		}

	}

	// rect is in design coordinates; the point is in screen coordinates
	static boolean isInRect(int[] rect, int px, int py) {
		// Edges count as inside. Example: with design width 640 and screen width 1280, rect x
		// 100..200 becomes 200..400.
		if (px < rect[0] * ((float) screenWidth / decWidth)
				|| px > rect[2] * ((float) screenWidth / decWidth)
				|| py < rect[1] * ((float) screenHeight / decHeight)
				|| py > rect[3] * ((float) screenHeight / decHeight))
			return false;
		return true;
	}

	protected void clearPointer() {
		nPointX = -1;
		nPointY = -1;
		nPoint = 0;
	}

	/**
	 * Taps on the small arrow areas at the bottom centre act as up or down presses, but only while
	 * the scroll position can still move that way.
	 */
	void pointerMessage(int px, int py) {
		int cx = decWidth / 2;
		int[] rect;
		if (nOffset > 0) {
			rect = new int[] { cx - 8, decHeight - 8, cx - 1, decHeight };
			if (isInRect(rect, px, py)) {
				keyPressed(KEY_UP_ARROW);
				keyReleased(KEY_UP_ARROW);
			}
		}
		if (nOffset + 1 < nMaxH) {
			rect = new int[] { cx + 1, decHeight - 16, cx + 8, decHeight };
			if (isInRect(rect, px, py)) {
				keyPressed(KEY_DOWN_ARROW);
				keyReleased(KEY_DOWN_ARROW);
			}
		}
	}

	/**
	 * Records a touch in screen coordinates; on the pause screen, a tap inside the screen resumes
	 * the game.
	 */
	public void pointerPressed(float x, float y) {
		nPointX = (short) x;
		nPointY = (short) y;
		nPoint = 1;
		if (nStatus == STPause) {
			int[] rect = new int[] { 0, 0, decWidth, decHeight };
			if (isInRect(rect, nPointX, nPointY))
				nKey = KEY_PAUSE;
			Fin_turnStatus(nKey);
		}
	}

	public void pointerReleased(float x, float y) {
		nPoint = 0;
	}

	/**
	 * Moves the recorded point only while the pointer is down.
	 */
	public void pointerDragged(float x, float y) {
		if (nPoint > 0) {
			nPointX = (short) x;
			nPointY = (short) y;
		}
	}

	// returns the pointer packed as (x << 16 | y), or 0 when there is none or a softkey was hit
	protected int getPointer() {
		// No recorded point gives 0.
		int x1, y1, x2, y2;
		if (nPointX < 0)
			return 0;

		// In the game, the left softkey area is the top-right 50 by 50 corner, and only while the
		// game status is 4.
		if (nStatus == STRun) {
			if (game.getSetStatus(0, 0, false) == 4) {
				x1 = decWidth - 50;
				y1 = 0;
				x2 = decWidth;
				y2 = 50;
			} else {
				x1 = x2 = y1 = y2 = 0;
			}
		} else if (nStatus == STLink) {

			x1 = 0;
			y1 = decHeight - 35;
			x2 = x1 + 60;
			y2 = decHeight;

		} else {
			x1 = 0;
			y1 = decHeight;
			x2 = 50;
			y2 = decHeight - 50;

		}

		// A tap in a softkey area becomes a key press and is consumed.
		int[] rect = new int[] { x1, y1, x2, y2 };
		if (isInRect(rect, nPointX, nPointY)) {
			keyPressed(KEY_SOFTKEY1);

			GameUI.nUILayer = 1;
			clearPointer();
		} else {
			if (nStatus == STRun) {
				if (game.getSetStatus(0, 0, false) == 4) {
					x1 = x2 = y1 = y2 = 0;
				} else {
					x1 = x2 = y1 = y2 = 0;
				}
			} else if (nStatus == STLink) {

				x1 = decWidth - 60;
				y1 = decHeight - 35;

				x2 = decWidth;
				y2 = decHeight;
			} else {
				x1 = decWidth - 50;
				y1 = decHeight - 50;

				x2 = decWidth;
				y2 = decHeight;

			}
			rect = new int[] { x1, y1, x2, y2 };
			if (isInRect(rect, nPointX, nPointY)) {
				keyPressed(KEY_SOFTKEY2);
				clearPointer();
			} else {

				// Packing example: x 300 and y 200 give 300<<16 | 200, and callers unpack with
				// np>>16 and np&0xFFFF. A point is reported every tick while held, and once more
				// after release before it is cleared.
				int a = nPointX;
				a = a << 16;
				a |= nPointY;
				if (nPoint <= 0) {
					clearPointer();
				}
				return a;
			}
		}
		return 0;
	}

	/**
	 * Key of the first active touch area that contains the point, or 0.
	 */
	int PointerArea(int nPosX, int nPosY) {
		int[] pt = new int[4];
		for (int i = 0; i < pointerRect.length; i++) {
			if (pointerRect[i][4] != 0) {
				pt[0] = pointerRect[i][0];
				pt[1] = pointerRect[i][1];
				pt[2] = pointerRect[i][2];
				pt[3] = pointerRect[i][3];
				if (isInRect(pt, nPosX, nPosY))
					return pointerRect[i][4];

			}
		}
		return 0;
	}

	void ClearPointerRect() {
		for (int i = 0; i < pointerRect.length; i++) {
			pointerRect[i][4] = 0;
		}
	}

	/**
	 * Stores the area as left, top, right, bottom; a key of 0 leaves the slot inactive.
	 */
	void setPointerRect(int i, int rectX, int rectY, int rectW, int rectH,
			int key) {
		pointerRect[i][0] = rectX;
		pointerRect[i][1] = rectY;
		pointerRect[i][2] = rectX + rectW;
		pointerRect[i][3] = rectY + rectH;
		pointerRect[i][4] = key;
	}

	/**
	 * Row-major index of the cell of an n by m grid hit by the point, or -1. Each cell grows by 5
	 * pixels, so neighbours overlap and the earlier cell wins. Example with equal design and
	 * screen sizes, dpy 60, nH 60 and m 1: row 0 spans y 55..120 and row 1 spans 115..180, so y
	 * 130 gives 1.
	 */
	int getPointerNum(int nPosX, int nPosY, int n, int m, int dpx, int dpy,
			int nW, int nH, int offx, int offy) {
		int nMargin = 5;
		int[] pt = new int[4];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < m; j++) {
				pt[0] = dpx + offx + j * nW - nMargin;
				pt[1] = dpy + offy + i * nH - nMargin;
				pt[2] = pt[0] + nW + nMargin;
				pt[3] = pt[1] + nH + nMargin;
				if (isInRect(pt, nPosX, nPosY))
					return i * m + j;
			}
		}
		return -1;
	}

	/**
	 * Records the menu for drawStatus and moves nOffset with wrap: vertically when updown is set,
	 * horizontally otherwise. nLine is capped at the menu length, and the new nOffset is returned.
	 * On the start menu, the centre area confirms and the side areas act as arrows.
	 */
	int getMenu(String[] str, int nLine, int px, int py,
			boolean updown, int nKey, int np) {
		int i = (nLine > str.length) ? str.length : nLine;

		strMenu = str;
		nMenuLine = (byte) i;
		nMenuX = px;
		nMenuY = py;
		if (nStatus == STMenu) {
			ClearPointerRect();
			setPointerRect(0, decWidth / 2 - 60, decHeight - 80, 120, 60,
					KEY_NUM5);
			setPointerRect(1, decWidth / 2 - 170, decHeight - 80, 100, 60,
					KEY_LEFT_ARROW);
			setPointerRect(2, decWidth / 2 + 70, decHeight - 80, 100, 60,
					KEY_RIGHT_ARROW);
		}
		if (np != 0) {
			int px1 = (np >> 16);
			int py1 = np & 0x0000FFFF;
			nKey = PointerArea(px1, py1);
		}
		if (nKey != 0) {
			if (updown)
				nOffset = runLRUD(nOffset, strMenu.length, nKey, 6);
			else
				nOffset = runLRUD(nOffset, strMenu.length, nKey, 5);
			switch (nKey) {
			case MainDisp.KEY_SOFTKEY1:
			case MainDisp.KEY_SOFTKEY3:
			case MainDisp.KEY_NUM5:
				PressKey = true;
			}
			clearKey();
			clearPointer();
			// The touch areas are cleared after each key and set again on the next tick.
			ClearPointerRect();
		}
		return nOffset;
	}

	/**
	 * Plays music through slot 0, and does nothing while bSound is off. nIndex -1 stops and closes
	 * the player, a different index replaces it, and the same index with the player already
	 * started only updates the volume.
	 */
	public void playSound(int nIndex, int nLoopCount) {
		if (this.bSound) {
			if (nIndex == -1) {
				if (nplayer[0] != null) {

					nplayer[0].stop();
					nplayer[0].close();
					nplayer[0] = null;
					return;
				}
			} else {
				if (nplayer[0] == null) {
					Fin_LoadMusic(nIndex);
				} else {
					if (nSoundIndex != nIndex) {
						nplayer[0].deallocate();
						nplayer[0].close();
						nplayer[0] = null;
						Fin_LoadMusic(nIndex);
					}
				}
				// player already started: only the volume is updated
				if (nplayer[0].getState() == Player.STARTED) {
					VolumeControl volumeControl = (VolumeControl) nplayer[0]
							.getControl("VolumeControl");
					if (volumeControl != null) {
						switch (soundLevel) {
						case 1:
							// Volume levels 1 to 4 map to 20 to 80 percent, so level 3 gives 60;
							// level 0 leaves the volume as it is.
							volumeControl.setLevel((100 / 5) * 1);
							break;
						case 2:
							volumeControl.setLevel((100 / 5) * 2);
							break;
						case 3:
							volumeControl.setLevel((100 / 5) * 3);
							break;
						case 4:
							volumeControl.setLevel((100 / 5) * 4);
							break;
						case 0:
							break;
						}
					}
					return;
				}
				// Kept so that Fin_turnStatus can restart the same track after a pause.
				nSoundIndex = (byte) nIndex;
				nSoundCount = (byte) nLoopCount;
				nplayer[0].setLoopCount(nLoopCount);

				nplayer[0].realize();
				VolumeControl volumeControl = (VolumeControl) nplayer[0]
						.getControl("VolumeControl");
				if (volumeControl != null) {
					switch (soundLevel) {
					case 1:
						volumeControl.setLevel((100 / 5) * 1);
						break;
					case 2:
						volumeControl.setLevel((100 / 5) * 2);
						break;
					case 3:
						volumeControl.setLevel((100 / 5) * 3);
						break;
					case 4:
						volumeControl.setLevel((100 / 5) * 4);
						break;
					case 0:
						break;
					}
				}

				nplayer[0].prefetch();
				nplayer[0].start();
			}
		}
	}

	/**
	 * Creates the player for sound nID, printing any error. Ids above 20 go to effect slot nID-20
	 * and the rest replace slot 0; each slot's resource is a fixed base plus the offset.
	 */
	void Fin_LoadMusic(int nID) {
		try {
			if (nID > 20) {
				nplayer[nID - 20] = Manager
						.createPlayer(2130968586 + (nID - 20));
			} else {
				nplayer[0] = Manager.createPlayer(2130968576 + nID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the effect in slot nIndex-20 unless it is already playing, so a repeated event does
	 * not restart it. A slot not yet created throws, and the error is printed.
	 */
	void playSound2(int nIndex, int nLoopCount) {
		if (this.bSound) {
			try {
				if (nplayer[nIndex - 20].getState() == Player.STARTED)
					return;
				nplayer[nIndex - 20].setLoopCount(nLoopCount);

				nplayer[nIndex - 20].realize();
				VolumeControl volumeControl = (VolumeControl) nplayer[nIndex - 20]
						.getControl("VolumeControl");
				if (volumeControl != null) {
					switch (soundLevel) {
					case 1:
						volumeControl.setLevel((100 / 5) * 1);
						break;
					case 2:
						volumeControl.setLevel((100 / 5) * 2);
						break;
					case 3:
						volumeControl.setLevel((100 / 5) * 3);
						break;
					case 4:
						volumeControl.setLevel((100 / 5) * 4);
						break;
					case 0:
						break;
					}
				}
				nplayer[nIndex - 20].prefetch();

				nplayer[nIndex - 20].start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Resumes from pause: restores the saved screen, wakes the loop, restarts the saved track,
	 * reinitialises the map buffer, calls GetsetGameTimer(false) and sets bit 1 of bUpdate. Keys
	 * and the pointer are cleared either way.
	 */
	void Fin_turnStatus(int nkey) {
		if (!Bversion) {
			MainMIDlet.quitApp();
		}
		if (nkey == KEY_PAUSE) {
			System.gc();
			nStatus = nSaveMainStatus;
			bSleepThread = false;
			playSound(nSoundIndex, nSoundCount);

			if (game != null) {
				if (game.bufferMap != null) {
					game.bufferMap.init();
					game.bufferMap.cntShow = true;
				}

				if (game.player != null) {
					game.player.GetsetGameTimer(false);
				}
				game.bUpdate |= 2;

			}
		}

		clearKey();
		clearPointer();
	}

	/**
	 * Sets every NPC status of every map to 1. Each map file is read up to its item count in the
	 * same order as resLoadMap, and nNPCStatus[i] gets count+1 entries. Does nothing when bset is
	 * false or there is no map table.
	 */
	void resLoadTri(boolean bset) {
		if (nResPos[5] == null || !bset)
			return;
		for (int i = 0; i < nResPos[5].length; i++) {
			String strMap = "/assets/resmap" + i + ".bin";
			InputStream inData = getClass().getResourceAsStream(strMap);
			DataInputStream in = new DataInputStream(inData);
			try {
				in.readUTF();
				loadData(in, 0, 2);
				loadData(in, 0, 2);
				loadData(in, 0, 0);
				loadData(in, 0, 1);
				loadData(in, 12, 3);
				loadData(in, 5, 1);
				short nc = in.readShort();
				if (nc > 0)
					loadData(in, nc * 2, 2);
				for (int m = 0; m < 2; m++) {
					short nc1 = in.readShort();
					for (int j = 0; j < nc1; j++)
						in.readShort();
				}
				nc = in.readShort();
				game.nNPCStatus[i] = new byte[nc + 1];
				for (int j = 0; j < game.nNPCStatus[i].length; j++)
					game.nNPCStatus[i][j] = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Thread body: counts nTimer down from 100 for the logo, switching the bitmap halfway. It then
	 * loads the menu, animation, loading and start UIs, creates the game and its storage, and
	 * enters the sound screen with the saved volume as the current choice.
	 */
	@Override
	public void run() {
		bLoadShow = false;
		nTimer = 100;
		
		bitmap = BitmapFactory
				.decodeResource(GameActivity.getInstance().getResources(), R.drawable.logo2);
		
		while (nTimer > 0) {
			nTimer--;
			nLogoTime++;
			if(nTimer == 50)
				bitmap = BitmapFactory
				.decodeResource(GameActivity.getInstance().getResources(), R.drawable.logo3);
			if (nTimer <= 0) {
				break;
			}
			update();
		}
		
		resLoadUI(2, uiMenu, false);
		nStatus = STStart;
		startCover = 1;
		System.gc();
		bLoadShow = true;
		resLoadUI(0, uiAnimation, false);
		resLoadUI(9, uiLoading, false);
		resLoadUI(4, uiStartMenuA, true);

		clearKey();
		clearPointer();

		nStatus = STMusic;

		// The game is sized by the map count, or 0 when there is no map table.
		game = new Games(this, nResPos[5] != null ? nResPos[5].length : 0);
		Rms = new RMSMg(game);
		Rms.Fin_init();
		Rms.loadSetting();
		// initGame makes the first confirm on the sound screen run the one-time setup in
		// updateWorld.
		nOffset = soundLevel;
		initGame = true;
		try {

			long t1 = System.currentTimeMillis();
			
				
				// Fixed tick: work that takes 30 ms is followed by a 20 ms sleep, and work over 50
				// ms runs the next tick at once. nTimer counts ticks and drives the animations.
				while (!bStopThread) {
					updateKeyStates();
					if (bSleepThread)
						sleep(FRAME_TIME);
					else {
						updateWorld();
						update();
					}

					long t2 = System.currentTimeMillis();
					if (t2 - t1 < FRAME_TIME)
						Thread.sleep(FRAME_TIME - (t2 - t1));
					t1 = System.currentTimeMillis();
					nTimer++;
					
				}
				
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected RMSMg Rms;

	private int[] nDrawPos;
	protected int[][] nFramePos;

	/**
	 * Position of piece nPic of a frame, offset by (px, py); a null data uses the vector's
	 * sequence. Returns null when the frame has no piece nPic.
	 */
	short[] Fin_getFrame(short[] data, Vector v, int px, int py, int nFrame,
			int nPic) {
		if (data == null) {
			if (v.size() < 2)
				return null;
			data = (short[]) v.elementAt(1);
		}
		int[] nImg = nFramePos[data[nFrame % data.length]];
		if (nImg.length > 0 && nPic <= nImg.length - 1) {
			int ox = ((nImg[nPic] >> 10) & 0x3ff) - 512;
			int oy = (nImg[nPic] & 0x3ff) - 512;
			return new short[] { (short) (ox + px), (short) (oy + py) };
		}
		return null;
	}

	/**
	 * Size of a piece, taken from its centred rectangle. temp is overwritten rather than merged,
	 * so with a negative npic the result is the last drawable piece's size, and a chosen piece
	 * marked 0xff gives 0 by 0.
	 */
	short[] Fin_getFrameWH(short[] data, Vector v, int ox, int oy, int nFrame,
			int npic) {
		if (data == null) {
			if (v.size() < 2)
				return null;
			data = (short[]) v.elementAt(1);
		}
		int[] nImg = nFramePos[data[nFrame % data.length]];
		if (nImg.length <= 0)
			return null;
		if (npic > nImg.length - 1)
			return null;
		short[] temp = new short[4];
		for (int i = 0; i < nImg.length; i++) {
			if (npic >= 0 && i != npic)
				continue;
			if (((nImg[i] >> 24) & 0xff) != 0xff) {
				int id = (nImg[i] >> 20) & 0xfff;
				int px = ((nImg[i] >> 10) & 0x3ff) - 512;
				int py = (nImg[i] & 0x3ff) - 512;
				getItemRect(ox + px, oy + py, id, temp);
			}
		}
		return new short[] { (short) (temp[2] - temp[0]),
				(short) (temp[3] - temp[1]) };
	}

	/**
	 * Last entry of frame nIdx if its top byte is 0xff, else -1. (nData >> 23) & 0x1fe tests bits
	 * 24 to 31, the same marker drawFrame skips.
	 */
	public int getKeyFrameData(int nIdx) {
		int nData = nFramePos[nIdx][nFramePos[nIdx].length - 1];
		if (((nData >> 23) & 0x1fe) != 0x1fe)
			nData = -1;
		return nData;
	}

	/**
	 * Returns 0 for an index outside nArea.
	 */
	public int getArea(int nIdx) {
		return nIdx >= 0 && nIdx < nArea.length ? nArea[nIdx] : 0;
	}

	/**
	 * Switches replaceable slot type to alternative index by moving one reference from the old
	 * image to the new one, then loads and frees at once with no progress display. Example: going
	 * from index 0 to 2 lowers the count of huanImageId[type][0] and raises that of
	 * huanImageId[type][2].
	 */
	public void replaceUI(int type, int index) {
		if (huanImageId != null) {
			int oldImageId = huanImageId[type][huanImageIndex[type]];
			int newImageId = huanImageId[type][index];
			nImgCount[oldImageId]--;
			nImgCount[newImageId]++;
			huanImageIndex[type] = (short) index;
			bDrawLoad = false;
			resetDib(null, null, 2);
			bDrawLoad = true;
		}
	}
	/**
	 * Returns a copy of the image with alpha applied. Every pixel except the two key colours
	 * ntestRGB and ntestAlp gets the given opacity, and key-coloured pixels become ntestAlp. alpha
	 * -1 means opaque; then pixels 0 and 1 supply any key colour that is still 0.
	 */
	public Image Fin_LightArray(Image image, int alpha) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] testarray = new int[width * height];
		try {
			image.getRGB(testarray, 0, width, 0, 0, width, height);
			if (alpha == -1) {
				if (ntestAlp == 0)
					ntestAlp = testarray[0];
				if (ntestRGB == 0)
					ntestRGB = testarray[1];
				alpha = 255;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		for (int j = 0; j < testarray.length; j++) {
			if (testarray[j] != ntestRGB && testarray[j] != ntestAlp) {
				testarray[j] = testarray[j] & 0x00ffffff;
				testarray[j] = testarray[j] | (alpha << 24);
			} else {
				testarray[j] = ntestAlp;
			}
		}
		return Image.createRGBImage(testarray, width, height, true);
	}

	/**
	 * Per-colour opacity: the first cont pixels are samples and are replaced by ntestAlp. Later
	 * pixels equal to sample i get opacity cd[i], and other pixels keep theirs. Example: cont 2
	 * with cd {128, 64} makes pixels matching the first sample half opaque.
	 */
	private Image Fin_BatLightArray(Image image, int cont, int[] cd) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] cdd = null;
		int[] testarray = new int[width * height];
		try {
			image.getRGB(testarray, 0, width, 0, 0, width, height);
			cdd = new int[cont];
			for (int i = 0; i < cdd.length; i++) {
				cdd[i] = testarray[i];
				testarray[i] = ntestAlp;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		for (int j = 0; j < testarray.length; j++) {
			if (testarray[j] != ntestRGB && testarray[j] != ntestAlp) {
				for (int i = 0; i < cdd.length; i++) {
					if (testarray[j] == cdd[i]) {
						testarray[j] = testarray[j] & 0x00ffffff;
						testarray[j] = testarray[j] | (cd[i] << 24);
						break;
					}
				}
			} else {
				testarray[j] = ntestAlp;
			}
		}
		return Image.createRGBImage(testarray, width, height, true);
	}

	/**
	 * Renders the game into a new offscreen image on each call, converts it to gray and draws it;
	 * pure white pixels become fully transparent.
	 */
	public void Fin_GrayArray(Graphics g) {
		EffectBuffer = Image.createImage(decWidth, decHeight);
		gg = EffectBuffer.getGraphics();
		game.bUpdate |= 1;
		game.draw(gg);
		int width = EffectBuffer.getWidth();
		int height = EffectBuffer.getHeight();
		int[] testarray = new int[width * height];
		EffectBuffer.getRGB(testarray, 0, width, 0, 0, width, height);
		EffectBuffer = null;
		for (int i = 0; i < testarray.length; i++) {
			// The signed shift gives -1 for an opaque pixel, and -1 << 24 restores 0xff000000
			// below.
			int alpha = (testarray[i] & 0xff000000) >> 24;
			int red = (testarray[i] & 0x00ff0000) >> 16;
			int green = (testarray[i] & 0x0000ff00) >> 8;
			int blue = testarray[i] & 0x000000ff;
			// Weights are 3:6:1, so red 200, green 100 and blue 50 give (600+600+50)/10 = 125.
			int g1 = (red * 3 + green * 6 + blue) / 10;
			if ((testarray[i] & 0x00ffffff) == 0x00ffffff) {
				testarray[i] = 0x00ffffff;
			} else {
				testarray[i] = alpha << 24 | g1 << 16 | g1 << 8 | g1;
			}
		}
		g.drawRGB(testarray, 0, decWidth, 0, 0, decWidth, decHeight, true);
	}

	/**
	 * Draws str one character per piece of frame nFrame, at each piece's position; characters past
	 * the piece count are not drawn. The digit frame is 7, or 11 to 13 when the piece's image id
	 * is 2 to 4.
	 */
	void Fin_DrawDigits(Graphics g, Vector v, int ox, int oy, int nFrame,
			String str, short[] nclip) {
		if (v.size() < 2)
			return;
		short[] data = (short[]) v.elementAt(1);
		int[] nImg = nFramePos[data[nFrame % data.length]];
		if (nImg.length <= 0)
			return;
		for (int i = 0; i < nImg.length; i++) {
			if (i >= str.length())
				break;
			int id = (nImg[i] >> 20) & 0xfff;
			int px = ((nImg[i] >> 10) & 0x3ff) - 512;
			int py = (nImg[i] & 0x3ff) - 512;
			id = id << 1;
			int iwx = (nDrawPos[id + 1] >> 12) & 0xfff;
			int npic = 7;
			if (((nDrawPos[id] >> 22) & 0x3ff) == 2)
				npic = 11;
			if (((nDrawPos[id] >> 22) & 0x3ff) == 3)
				npic = 12;
			if (((nDrawPos[id] >> 22) & 0x3ff) == 4)
				npic = 13;
			drawString(g, ox + px - str.length() * iwx / 2 - 7, oy + py, ""
					+ str.charAt(i), false, nclip, npic, iwx);
		}
	}

	/**
	 * Loads the shared status UIs and data sets 0 to 8, skipping any already filled, so repeated
	 * calls for each map load them only once until Fin_freeData empties them.
	 */
	protected void Fin_LoadData() {
		if (uiSTStatus.size() == 0)
			resLoadUI(5, uiSTStatus, false);
		if (uiSTRole.size() == 0)
			resLoadUI(3, uiSTRole, false);
		if (uiNumValue.size() == 0)
			resLoadUI(7, uiNumValue, false);
		if (uiBigNumValue.size() == 0)
			resLoadUI(8, uiBigNumValue, false);
		if (uiTitle.size() == 0)
			resLoadUI(10, uiTitle, false);
		if (nSkillData.size() == 0)
			resLoadData(0, nSkillData);
		if (nCharacterData.size() == 0)
			resLoadData(1, nCharacterData);
		if (nAttackData.size() == 0)
			resLoadData(2, nAttackData);
		if (nFurnishmentData.size() == 0)
			resLoadData(3, nFurnishmentData);
		if (nCompountData.size() == 0)
			resLoadData(4, nCompountData);
		if (nItemData.size() == 0)
			resLoadData(5, nItemData);
		if (nPotionsData.size() == 0)
			resLoadData(6, nPotionsData);
		if (nTaskData.size() == 0)
			resLoadData(7, nTaskData);
		if (nPetData.size() == 0)
			resLoadData(8, nPetData);
	}

	/**
	 * Releases and empties the shared UIs and data sets when leaving a game; their images are
	 * dropped only by the next resetDib call with bit 1.
	 */
	protected void Fin_freeData() {
		freeUI(uiSTStatus, 0);
		freeUI(uiSTRole, 0);
		freeUI(uiNumValue, 0);
		freeUI(uiBigNumValue, 0);
		freeUI(uiTitle, 0);
		for (int i = 0; i < vctUI.length; i++)
			freeUI(vctUI[i], 0);
		nSkillData.removeAllElements();
		nCharacterData.removeAllElements();
		nAttackData.removeAllElements();
		nFurnishmentData.removeAllElements();
		nCompountData.removeAllElements();
		nPotionsData.removeAllElements();
		nItemData.removeAllElements();
		nTaskData.removeAllElements();
		nPetData.removeAllElements();
	}

}

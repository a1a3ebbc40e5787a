/*
 * Build tool that reads every .txt file of a source folder, splits the files into bracketed
 * sections, and writes the game's packed resources into an output folder. run gathers all sections
 * first. It then calls writeImages before anything that parses frames, because frame looks up
 * image sizes and records sprites. The [frames] groups are added next so their ids come first,
 * followed by the [ui] frames. Frames and sprites build up in shared lists and are written only at
 * the end, into resFrame.bin and the header file, so every section that adds frames must be
 * handled before those writes.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Build step: turns the readable sources in src/main/data (*.txt, read in name order) into the
 * files that MainDisp reads from the class path: /assets/res.png, resUI.bin, resDataSets.bin,
 * resFiles.bin, resFrame.bin, resmapN.bin, and the placeholder images /N.png. The formats are the
 * ones MainDisp's loaders and comments give. Sections:
 * [images] "ID W H RRGGBB [label]" (ID a number, or a path such as logo/last);
 * [strings] "@N" starts entry N, the lines after it are its text;
 * [gamedata], [area], [replace]: numbers; [device] "ID W H [raw game ...]";
 * [objects] one object a line, "SPEED: frames ; frames ; ..." (one frame list an action);
 * [huan] one replacement row a line; [file N] lines of bytes;
 * [ui N] one frame a line; [frames NAME] frames kept for maps and objects, referred to as NAME+K;
 * [data N] a table: "cols: label:sP | label:P | label:P.OFF.BITS ...", then rows
 * "strings | ... ; ints ..."; [map N] "name", "frames" (its images follow), "info", "ninfo", "mapinfo",
 * "mask", "items", "objs0", "objs1", "item" (one an item: "strings | ... ; ints"), "row".
 * A frame line holds pieces "IMG[sx,sy,w,h]/T@X,Y" (region, transform and offset optional) and
 * data words "%HEX"; "-" is an empty frame.
 */
public class DataWriter {
	/**
	 * Maps a section name to its body. Bodies with the same name from several files are joined in
	 * file order, and the map keeps the order in which names first appear.
	 */
	final Map<String, String> sections = new LinkedHashMap<>();
	/**
	 * Distinct sprites as {image id, sx, sy, w, h, transform}; the list index is the sprite id
	 * packed into frame words.
	 */
	final List<int[]> sprites = new ArrayList<>();
	/**
	 * Maps image + region + transform to a sprite id, so equal pieces at different offsets share
	 * one sprite.
	 */
	final Map<String, Integer> spriteIds = new LinkedHashMap<>();
	/**
	 * The words of every frame; the list index is the frame id, and the list order is the order of
	 * resFrame.bin.
	 */
	final List<int[]> frames = new ArrayList<>();
	/**
	 * Maps a group name to its first frame id, in the order the groups were added; frameIds relies
	 * on that order to find where a group ends.
	 */
	final Map<String, Integer> frameGroups = new LinkedHashMap<>();
	/**
	 * Maps an image id, as written in [images], to {width, height}; used when a piece names no
	 * region.
	 */
	final Map<String, int[]> imageSizes = new LinkedHashMap<>();
	/**
	 * The first frame id after all [frames] groups; [ui] frames start here, and it closes the last
	 * group.
	 */
	int groupEnd;

	/**
	 * args[0] is the source folder and args[1] the output folder; images go into the output folder
	 * directly and the binaries into its assets folder.
	 */
	public static void main(String[] args) throws IOException {
		new DataWriter().run(new File(args[0]), new File(args[1]));
	}

	void run(File src, File out) throws IOException {
		// Sorting makes repeated sections merge in file-name order.
		File[] files = src.listFiles((d, n) -> n.endsWith(".txt"));
		Arrays.sort(files);
		for (File f : files) {
			String name = null;
			StringBuilder body = new StringBuilder();
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				// A bracketed line closes the section before it. Lines before the first header are
				// gathered but never stored, and lines starting with '#' are left out of every
				// body.
				if (line.startsWith("[") && line.endsWith("]")) {
					if (name != null)
						sections.merge(name, body.toString(), String::concat);
					name = line.substring(1, line.length() - 1).trim();
					body = new StringBuilder();
				} else if (!line.startsWith("#"))
					body.append(line).append('\n');
			}
			if (name != null)
				sections.merge(name, body.toString(), String::concat);
		}
		File assets = new File(out, "assets");
		assets.mkdirs();
		// Images must come first, because frame throws for a piece whose image was not written
		// here. The returned count sizes the per-image table of the header.
		int imageCount = writeImages(out);
		// Groups are added in section order, so each group's frames directly follow the previous
		// group's.
		for (String key : sections.keySet())
			if (key.startsWith("frames "))
				frameGroups.put(key.substring(7).trim(), addFrames(sections.get(key)));
		// Set before any [ui] section adds frames, so frameIds can tell where the last group
		// stops.
		groupEnd = frames.size();
		// Frames of the ui sections are added in section order, while the TreeMap sorts the output
		// entries by number.
		TreeMap<Integer, byte[]> ui = new TreeMap<>();
		for (String key : sections.keySet())
			if (key.startsWith("ui "))
				ui.put(Integer.parseInt(key.substring(3).trim()), ui(sections.get(key)));
		int[] uiPos = write(new File(assets, "resUI.bin"), ui);
		// Each [data N] becomes one entry; write pads any gaps so that entry N's offset sits at
		// index N.
		TreeMap<Integer, byte[]> data = numbered("data ", this::table);
		int[] dataPos = write(new File(assets, "resDataSets.bin"), data);
		// Each [file N] entry is a short byte count followed by the bytes; every value keeps only
		// its low 8 bits, so 255 and -1 give the same byte.
		TreeMap<Integer, byte[]> filesOut = numbered("file ", s -> {
			byte[] b = bytes(ints(s));
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(bo);
			o.writeShort(b.length);
			o.write(b);
			return bo.toByteArray();
		});
		int[] filePos = write(new File(assets, "resFiles.bin"), filesOut);
		// Each map goes to its own file, resmapN.bin; maps only reference frames that already
		// exist.
		TreeMap<Integer, byte[]> maps = numbered("map ", this::map);
		for (Map.Entry<Integer, byte[]> e : maps.entrySet())
			Files.write(new File(assets, "resmap" + e.getKey() + ".bin").toPath(), e.getValue());
		// Written after every section that adds frames. Each frame is a short word count followed
		// by its words, and framePos holds each frame's byte offset; for example, a first frame of
		// 2 words puts the second frame at offset 10.
		ByteArrayOutputStream fo = new ByteArrayOutputStream();
		DataOutputStream fd = new DataOutputStream(fo);
		int[] framePos = new int[frames.size()];
		for (int i = 0; i < frames.size(); i++) {
			framePos[i] = fd.size();
			fd.writeShort(frames.get(i).length);
			for (int v : frames.get(i))
				fd.writeInt(v);
		}
		Files.write(new File(assets, "resFrame.bin").toPath(), fo.toByteArray());

		// The header is binary data written to assets/res.png. Its fields follow one another with
		// no tags, so their order is the format.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		o.writeInt(7 << 24 | 1 << 23);
		int[] perImage = new int[imageCount];
		// Both tables hold only zeros; their lengths are the highest numeric image id plus one and
		// the highest map number plus one.
		int[] perMap = new int[maps.isEmpty() ? 0 : maps.lastKey() + 1];
		// Seven offset tables, each a short length followed by ints; the first table is always
		// empty.
		for (int[] t : new int[][] { {}, dataPos, filePos, perImage, uiPos, perMap, framePos }) {
			o.writeShort(t.length);
			for (int v : t)
				o.writeInt(v);
		}
		o.writeUTF("res");
		// Ids with no entry are null and are written as empty strings, which keeps every string at
		// its index.
		String[] strings = strings(sections.getOrDefault("strings", ""));
		o.writeShort(strings.length);
		for (String s : strings)
			o.writeUTF(s == null ? "" : s);
		writeInts(o, ints(sections.getOrDefault("gamedata", "")));
		writeInts(o, ints(sections.getOrDefault("area", "")));
		// Replacement values are written as shorts, so only their low 16 bits survive.
		int[] rep = ints(sections.getOrDefault("replace", ""));
		o.writeShort(rep.length);
		for (int v : rep)
			o.writeShort(v);
		// Sprites are complete only now, after every frame has been parsed. Each sprite takes two
		// ints: image<<22 | (sx+1024)<<11 | (sy+1024), then t<<24 | w<<12 | h. For example, image
		// 3 with region 0,0,32,16 and transform 2 gives 3<<22|1024<<11|1024 and 2<<24|32<<12|16,
		// so sx and sy must lie in -1024..1023 and w and h below 4096.
		o.writeShort(sprites.size());
		for (int[] s : sprites) {
			o.writeInt(s[0] << 22 | (s[1] + 1024) << 11 | (s[2] + 1024));
			o.writeInt(s[5] << 24 | s[3] << 12 | s[4]);
		}
		List<String> objects = lines(sections.getOrDefault("objects", ""));
		o.writeShort(objects.size());
		for (String line : objects) {
			// Each line needs a colon. The value before it may be decimal or 0x hex and keeps its
			// low 32 bits. Each ';' part after it is one action, written as a short-counted list
			// of frame ids, and the number of actions is written as a byte.
			String[] p = line.split(":", 2);
			o.writeInt((int) Long.decode(p[0].trim()).longValue());
			String[] acts = p[1].split(";");
			o.writeByte(acts.length);
			for (String a : acts)
				writeShorts(o, frameIds(a));
		}
		// Without a [device] section this is id 0 at 800 by 480. Values after the first three are
		// written as bytes and counted in pairs: 1 480 320 5 6 7 8 gives count 2 followed by the
		// bytes 5 6 7 8.
		int[] dev = ints(sections.getOrDefault("device", "0 800 480"));
		o.writeByte(dev[0]);
		o.writeShort(dev[1]);
		o.writeShort(dev[2]);
		o.writeByte((dev.length - 3) / 2);
		for (int i = 3; i < dev.length; i++)
			o.writeByte(dev[i]);
		// Each [huan] line becomes a short count followed by its values as shorts.
		List<String> huan = lines(sections.getOrDefault("huan", ""));
		o.writeShort(huan.size());
		for (String line : huan) {
			int[] row = ints(line);
			o.writeShort(row.length);
			for (int v : row)
				o.writeShort(v);
		}
		Files.write(new File(assets, "res.png").toPath(), bo.toByteArray());
	}

	interface Maker {
		byte[] make(String body) throws IOException;
	}

	/**
	 * Keys each entry by the first number after the prefix, so a section named data 3 items
	 * becomes entry 3. When two sections share a number, the one later in section order wins.
	 */
	TreeMap<Integer, byte[]> numbered(String prefix, Maker maker) throws IOException {
		TreeMap<Integer, byte[]> out = new TreeMap<>();
		for (String key : sections.keySet())
			if (key.startsWith(prefix))
				out.put(Integer.parseInt(key.substring(prefix.length()).trim().split("\\s+")[0]),
						maker.make(sections.get(key)));
		return out;
	}

	/** Concatenates the entries; an id with no entry gets the offset of the next one. */
	static int[] write(File f, TreeMap<Integer, byte[]> entries) throws IOException {
		// Offsets run from 0 to the highest id. For example, entry 0 of 4 bytes and entry 2 of 6
		// bytes give offsets 0, 4, 4 and a 10-byte file. Only where each entry starts is stored,
		// never its length.
		int[] pos = new int[entries.isEmpty() ? 0 : entries.lastKey() + 1];
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		for (int i = 0; i < pos.length; i++) {
			pos[i] = bo.size();
			if (entries.containsKey(i))
				bo.write(entries.get(i));
		}
		Files.write(f.toPath(), bo.toByteArray());
		return pos;
	}

	/**
	 * Writes each [images] line as a PNG filled with its colour and returns the highest numeric id
	 * plus one; path ids such as logo/last are written in subfolders but not counted.
	 */
	int writeImages(File out) throws IOException {
		int count = 0;
		for (String line : lines(sections.getOrDefault("images", ""))) {
			// The limit of 5 keeps the label whole, spaces included.
			String[] p = line.trim().split("\\s+", 5);
			int w = Integer.parseInt(p[1]), h = Integer.parseInt(p[2]);
			Color c = new Color(Integer.parseInt(p[3], 16));
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(c);
			g.fillRect(0, 0, w, h);
			if (p.length > 4) {
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
						RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				// Weighted brightness picks the text colour: 0x808080 gives 128, which is not
				// above 128, so the text is white.
				float lum = (c.getRed() * 3 + c.getGreen() * 6 + c.getBlue()) / 10f;
				g.setColor(lum > 128 ? Color.BLACK : Color.WHITE);
				// Starts at two thirds of the height, capped at 22 and at least 8; for example, h
				// = 30 starts at 20. The size then drops by one until the label fits within w - 2
				// or reaches 8.
				int size = Math.max(8, Math.min(h * 2 / 3, 22));
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
				FontMetrics fm = g.getFontMetrics();
				while (fm.stringWidth(p[4]) > w - 2 && size > 8) {
					g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, --size));
					fm = g.getFontMetrics();
				}
				// x leaves equal space on both sides, and the baseline sits one ascent below a box
				// of the font's height centred vertically.
				g.drawString(p[4], (w - fm.stringWidth(p[4])) / 2,
						(h - fm.getHeight()) / 2 + fm.getAscent());
			}
			g.dispose();
			// The id is used as a path relative to the output folder, so its parent folders are
			// made first.
			File f = new File(out, p[0] + ".png");
			f.getParentFile().mkdirs();
			ImageIO.write(img, "png", f);
			imageSizes.put(p[0], new int[] { w, h });
			if (p[0].matches("\\d+"))
				count = Math.max(count, Integer.parseInt(p[0]) + 1);
		}
		return count;
	}

	/** "IMG[sx,sy,w,h]/T@X,Y" or "%HEX" or a frame of a group, "NAME+K" (its pieces copied). */
	int[] frame(String line) {
		// Pieces become packed sprite words, %HEX words are taken as they are, and - or empty
		// pieces add nothing, so a line of just - yields an empty frame.
		List<Integer> words = new ArrayList<>();
		for (String piece : line.trim().split("\\s+")) {
			if (piece.isEmpty() || piece.equals("-"))
				continue;
			if (piece.startsWith("%")) {
				// Takes up to eight hex digits; ffffffff becomes -1.
				words.add((int) Long.parseLong(piece.substring(1), 16));
				continue;
			}
			int x = 0, y = 0, t = 0;
			// The offset is cut off first, then the transform, then the region, so the parts must
			// come in the order IMG[region]/T@X,Y.
			int at = piece.indexOf('@');
			if (at >= 0) {
				String[] xy = piece.substring(at + 1).split(",");
				x = Integer.parseInt(xy[0]);
				y = Integer.parseInt(xy[1]);
				piece = piece.substring(0, at);
			}
			int sl = piece.indexOf('/');
			if (sl >= 0) {
				t = Integer.parseInt(piece.substring(sl + 1));
				piece = piece.substring(0, sl);
			}
			String img = piece;
			int[] region = null;
			int br = piece.indexOf('[');
			if (br >= 0) {
				img = piece.substring(0, br);
				region = ints(piece.substring(br + 1, piece.length() - 1).replace(',', ' '));
			}
			// The size comes from [images]; without a region, the whole image becomes one sprite.
			int[] size = imageSizes.get(img);
			if (size == null)
				throw new IllegalArgumentException("no image " + img + " in " + line);
			if (region == null)
				region = new int[] { 0, 0, size[0], size[1] };
			String key = img + Arrays.toString(region) + "/" + t;
			Integer id = spriteIds.get(key);
			// The image id must be a number at this point, so path images cannot be used as
			// pieces.
			if (id == null) {
				id = sprites.size();
				spriteIds.put(key, id);
				sprites.add(new int[] { Integer.parseInt(img), region[0], region[1], region[2],
						region[3], t });
			}
			// Packs the sprite id into bits 20 and up and each offset plus 512 into ten bits; for
			// example, 3@-4,8 for sprite 0 gives 508<<10 | 520. Offsets must lie in -512..511 and
			// sprite ids below 4096.
			words.add(id << 20 | (x + 512) << 10 | (y + 512));
		}
		int[] out = new int[words.size()];
		for (int i = 0; i < out.length; i++)
			out[i] = words.get(i);
		return out;
	}

	/**
	 * Returns the id of the first added frame; blank lines add no frame, which is why an empty
	 * frame needs -.
	 */
	int addFrames(String body) {
		int first = frames.size();
		for (String line : lines(body))
			frames.add(frame(line));
		return first;
	}

	/** A frame id: a number, or NAME+K into a [frames NAME] group. */
	int frameId(String ref) {
		// For example, walk+3 with walk starting at 12 gives 15. K is not checked against the
		// group's size, and text whose part before '+' names no group is read as a plain number.
		int plus = ref.lastIndexOf('+');
		if (plus > 0 && frameGroups.containsKey(ref.substring(0, plus)))
			return frameGroups.get(ref.substring(0, plus)) + Integer.parseInt(ref.substring(plus + 1));
		return Integer.parseInt(ref);
	}

	/** Frame ids: numbers, NAME+K, or NAME for every frame of a group. */
	int[] frameIds(String refs) {
		List<Integer> out = new ArrayList<>();
		for (String ref : refs.trim().split("[\\s,]+")) {
			if (ref.isEmpty())
				continue;
			// A bare group name expands to its whole range, ending where the next group in
			// insertion order starts, or at groupEnd for the last group. For example, group a at 0
			// and group b at 3 with groupEnd 5 make b give 3 and 4.
			if (frameGroups.containsKey(ref)) {
				String[] names = frameGroups.keySet().toArray(new String[0]);
				int i = Arrays.asList(names).indexOf(ref);
				int end = i + 1 < names.length ? frameGroups.get(names[i + 1]) : groupEnd;
				for (int k = frameGroups.get(ref); k < end; k++)
					out.add(k);
			} else
				out.add(frameId(ref));
		}
		return out.stream().mapToInt(Integer::intValue).toArray();
	}

	/** Image ids, frame ids, then the frame list, as resLoadUI reads them. */
	byte[] ui(String body) throws IOException {
		// The section's frames join the shared list after groupEnd and any earlier ui section;
		// list holds their ids in order.
		int first = addFrames(body);
		List<Integer> imgs = new ArrayList<>();
		short[] list = new short[frames.size() - first];
		for (int i = 0; i < list.length; i++) {
			list[i] = (short) (first + i);
			imgs.addAll(imagesOf(frames.get(first + i)));
		}
		return idLists(imgs, list);
	}

	/**
	 * Collects the distinct image ids that a frame's pieces use, in first-use order. Any word
	 * whose top byte is not 0xff is read as a piece with a sprite id in bits 20 to 31, so a %HEX
	 * word is skipped only when its top byte is ff.
	 */
	List<Integer> imagesOf(int[] frame) {
		List<Integer> out = new ArrayList<>();
		for (int w : frame)
			if ((w >>> 24) != 0xff) {
				int img = sprites.get((w >> 20) & 0xfff)[0];
				if (!out.contains(img))
					out.add(img);
			}
		return out;
	}

	/**
	 * Writes three short-counted lists of shorts: the distinct image ids, the distinct frame ids,
	 * then every frame id in order.
	 */
	byte[] idLists(List<Integer> imgs, short[] list) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		int[] ni = imgs.stream().distinct().mapToInt(Integer::intValue).toArray();
		writeShorts(o, ni);
		int[] ids = new int[list.length];
		for (int i = 0; i < ids.length; i++)
			ids[i] = list[i];
		writeShorts(o, Arrays.stream(ids).distinct().toArray());
		writeShorts(o, ids);
		return bo.toByteArray();
	}

	/** The layout resLoadData reads. */
	byte[] table(String body) throws IOException {
		// The first non-blank line must be the cols line; it is removed, so the remaining lines
		// are the rows.
		List<String> rows = lines(body);
		String[] cols = rows.remove(0).replaceFirst("^cols:", "").trim().split("\\s*\\|\\s*");
		int[] fmt = new int[cols.length];
		int nStr = 0, nInt = 0;
		for (int i = 0; i < cols.length; i++) {
			// A label is everything before the last ':', so labels may themselves contain ':'.
			String spec = cols[i].substring(cols[i].lastIndexOf(':') + 1);
			if (spec.startsWith("s")) {
				int pos = Integer.parseInt(spec.substring(1));
				fmt[i] = pos << 8;
				nStr = Math.max(nStr, pos + 1);
			} else {
				String[] p = spec.split("\\.");
				int pos = Integer.parseInt(p[0]);
				int off = p.length > 1 ? Integer.parseInt(p[1]) : 0;
				int bits = p.length > 2 ? Integer.parseInt(p[2]) : 32;
				// P.OFF.BITS defaults to offset 0 and 32 bits, so hp:2.4.8 gives 0x08040201, while
				// string specs leave bit 0 clear. Several columns may share one slot, and nStr and
				// nInt are the highest slots plus one.
				fmt[i] = 1 | pos << 8 | off << 16 | bits << 24;
				nInt = Math.max(nInt, pos + 1);
			}
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		o.writeShort(cols.length);
		o.writeShort(rows.size());
		for (String c : cols)
			o.writeUTF(c.substring(0, c.lastIndexOf(':')));
		for (int f : fmt)
			o.writeInt(f);
		o.writeShort(nStr);
		o.writeShort(nInt);
		for (String row : rows) {
			// Each row writes exactly nStr strings and nInt ints: missing strings are empty,
			// missing ints are 0, and extra ints are dropped. For example, a|b ; 1 2 with nStr 3
			// and nInt 1 writes a, b, an empty string and 1.
			String[] sr = row.split(";", 2);
			String[] strs = sr[0].split("\\|", -1);
			for (int i = 0; i < nStr; i++)
				o.writeUTF(i < strs.length ? strs[i].trim() : "");
			int[] v = sr.length > 1 ? ints(sr[1]) : new int[0];
			for (int i = 0; i < nInt; i++)
				o.writeInt(i < v.length ? v[i] : 0);
		}
		return bo.toByteArray();
	}

	/** The layout resLoadMap reads. */
	byte[] map(String body) throws IOException {
		// Groups lines by their first word; repeated keys such as item and row keep every line in
		// order, while one returns only the first.
		Map<String, List<String>> f = new LinkedHashMap<>();
		for (String line : lines(body)) {
			String[] p = line.trim().split("\\s+", 2);
			f.computeIfAbsent(p[0], k -> new ArrayList<>()).add(p.length > 1 ? p[1] : "");
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		o.writeUTF(one(f, "name"));
		int[] fr = frameIds(one(f, "frames"));
		List<Integer> imgs = new ArrayList<>();
		for (int id : fr)
			imgs.addAll(imagesOf(frames.get(id)));
		writeShorts(o, imgs.stream().distinct().mapToInt(Integer::intValue).toArray());
		writeShorts(o, fr);
		String[] info = one(f, "info").split("\\|", -1);
		// Splitting an empty info still gives one part, so the count is forced to 0 and no strings
		// are written.
		o.writeShort(one(f, "info").isEmpty() ? 0 : info.length);
		if (!one(f, "info").isEmpty())
			for (String s : info)
				o.writeUTF(s.trim());
		writeInts(o, ints(one(f, "ninfo")));
		byte[] mi = bytes(ints(one(f, "mapinfo")));
		// mapinfo is always exactly 12 bytes and mask exactly 5 ints, cut or padded with zeros.
		o.write(Arrays.copyOf(mi, 12));
		for (int v : Arrays.copyOf(ints(one(f, "mask")), 5))
			o.writeInt(v);
		int[] items = ints(one(f, "items"));
		// items is read in pairs, so the count written is half the number of values.
		o.writeShort(items.length / 2);
		for (int v : items)
			o.writeShort(v);
		writeShorts(o, ints(one(f, "objs0")));
		writeShorts(o, ints(one(f, "objs1")));
		List<String> its = f.getOrDefault("item", new ArrayList<>());
		o.writeShort(its.size());
		for (String it : its) {
			String[] sr = it.split(";", 2);
			String[] strs = sr[0].trim().isEmpty() ? new String[0] : sr[0].split("\\|", -1);
			o.writeShort(strs.length);
			for (String s : strs)
				o.writeUTF(s.trim());
			writeInts(o, sr.length > 1 ? ints(sr[1]) : new int[0]);
		}
		List<String> rows = f.getOrDefault("row", new ArrayList<>());
		// The width comes from the first row, and both counts are single bytes. Every row writes
		// all of its own values, so the width holds for each row only when all rows match the
		// first.
		int w = rows.isEmpty() ? 0 : ints(rows.get(0)).length;
		o.writeByte(w);
		o.writeByte(rows.size());
		for (String r : rows)
			for (int v : ints(r))
				o.writeInt(v);
		return bo.toByteArray();
	}

	/**
	 * Returns the first value of a map field, or an empty string when the map has none.
	 */
	static String one(Map<String, List<String>> f, String key) {
		return f.containsKey(key) ? f.get(key).get(0) : "";
	}

	/** "@N" starts entry N; its lines are joined with '\n'. */
	static String[] strings(String body) {
		// Lines before the first @N are ignored. Within an entry, leading blank lines are dropped,
		// inner ones kept and trailing ones cut. For example, @0, Hi, @2, Bye on four lines gives
		// {Hi, null, Bye}.
		TreeMap<Integer, StringBuilder> m = new TreeMap<>();
		StringBuilder cur = null;
		for (String line : body.split("\n", -1)) {
			if (line.matches("@\\d+\\s*")) {
				cur = new StringBuilder();
				m.put(Integer.parseInt(line.trim().substring(1)), cur);
			} else if (cur != null) {
				if (cur.length() > 0)
					cur.append('\n');
				cur.append(line);
			}
		}
		String[] out = new String[m.isEmpty() ? 0 : m.lastKey() + 1];
		for (Map.Entry<Integer, StringBuilder> e : m.entrySet())
			out[e.getKey()] = e.getValue().toString().replaceAll("\n+$", "");
		return out;
	}

	static List<String> lines(String body) {
		List<String> out = new ArrayList<>();
		for (String l : body.split("\n"))
			if (!l.trim().isEmpty())
				out.add(l);
		return out;
	}

	/**
	 * Values are split on spaces or commas and read by Long.decode, so 0x1F and #1F are hex and a
	 * leading 0 means octal (010 is 8). Each value keeps its low 32 bits, so 0xffffffff becomes
	 * -1.
	 */
	static int[] ints(String s) {
		s = s.trim();
		if (s.isEmpty())
			return new int[0];
		String[] p = s.split("[\\s,]+");
		int[] out = new int[p.length];
		for (int i = 0; i < p.length; i++)
			out[i] = (int) Long.decode(p[i]).longValue();
		return out;
	}

	static byte[] bytes(int[] v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			b[i] = (byte) v[i];
		return b;
	}

	/**
	 * Both writers put a short count first; writeShorts keeps each value's low 16 bits.
	 */
	static void writeInts(DataOutputStream o, int[] v) throws IOException {
		o.writeShort(v.length);
		for (int x : v)
			o.writeInt(x);
	}

	static void writeShorts(DataOutputStream o, int[] v) throws IOException {
		o.writeShort(v.length);
		for (int x : v)
			o.writeShort(x);
	}
}

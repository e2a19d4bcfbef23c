import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Miscellaneous helper functions shared across gameplay.
 */
public final class ItemUtil {
	
	public static final short[] concat(final short[] a, final short[] b) {
		/* concatenates two short arrays */
		final short[] ret = new short[a.length + b.length];
		System.arraycopy(a, 0, ret, 0, a.length);
		System.arraycopy(b, 0, ret, a.length, b.length);
		return ret;
	}

	public static final byte remainderCarry(final int value, final int unit) {
		/* returns 1 when the remainder of value by unit is at least half a unit */
		if (value % unit > (unit >> 1) - ((unit + 1) % 2)) {
			return 1;
		} else {
			return 0;
		}
	}

	public static final void drawFrame(final Graphics g, final int x, final int y, final int w, final int h, final boolean pressed, final int bgColor, final int topColor, final int bottomColor) {
		/* draws button style frame */
		g.setStrokeStyle(Graphics.SOLID);
		g.setClip(x, y, w, h);
		int c1, c2;
		if (pressed) {
			c1 = topColor;
			c2 = bottomColor;
		} else {
			c1 = bottomColor;
			c2 = topColor;
		}
		if (bgColor >= 0) {
			g.setColor(bgColor);
			g.fillRect(x, y, w - 1, h - 1);
		}
		g.setColor(c2);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(c1);
		g.drawLine(x, y, x + w - 1, y);
		g.drawLine(x, y, x, y + h - 2);
	}
	
	public static final void drawFrame(final Graphics g, final int x, final int y, final int w, final int h, final boolean pressed, final int bgColor) {
		ItemUtil.drawFrame(g, x, y, w, h, pressed, bgColor, 0xC49365, 0x58331C);
	}

	private static void drawSpriteClipped(final Graphics g, final Graphics g2, final int id, final int frame, final int x, final int y, final int clipX, final int clipWidth, final int clipY, final int clipHeight, final int clipX2, final int clipWidth2, final int clipY2, final int clipHeight2) {
		/* draws partially visible sprites with individual clip rects per graphics context */
		final Image image;
		switch(id) {
			case 0: case 4: case 7:
				image = ItemUtil.mapImage;
				break;
			case 1: case 2: case 3:
				image = ItemUtil.zoneImage;
				break;
			case 5: case 6: case 8:
				image = ItemUtil.textImage;
				break;
			default:
				image = null;
		}
		int column = frame, row = 0;
		if (column >= ItemUtil.spriteRects[id][4]) {
			row = column / ItemUtil.spriteRects[id][4];
			column -= row * ItemUtil.spriteRects[id][4];
		}
		if (g != null) {
			g.setClip(x + clipX, y + clipY, ItemUtil.spriteRects[id][2] - clipWidth - clipX, ItemUtil.spriteRects[id][3] - clipHeight - clipY);
			g.drawImage(image, x - column * ItemUtil.spriteRects[id][2] - ItemUtil.spriteRects[id][0], y - ItemUtil.spriteRects[id][1] - row * ItemUtil.spriteRects[id][3], 0);
		}
		if (g2 != null) {
			g2.setClip(x + clipX2, y + clipY2, ItemUtil.spriteRects[id][2] - clipWidth2 - clipX2, ItemUtil.spriteRects[id][3] - clipHeight2 - clipY2);
			g2.drawImage(image, x - column * ItemUtil.spriteRects[id][2] - ItemUtil.spriteRects[id][0], y - ItemUtil.spriteRects[id][1] - row * ItemUtil.spriteRects[id][3], 0);
		}
	}

	public static final void drawSprite(final Graphics g, final Graphics g2, final int id, final int frame, final int x, final int y, final int clipX, final int clipWidth, final int clipY, final int clipHeight) {
		ItemUtil.drawSpriteClipped(g, g2, id, frame, x, y, clipX, clipWidth, clipY, clipHeight, clipX, clipWidth, clipY, clipHeight);
	}

	public static final void drawSpriteAt(Graphics g, Graphics g2, final int id, final int frame, final int x, final int y) {
		/* derives clip regions automatically against both backing graphics,
		 * skipping a context whose area the sprite lies outside of */
		final short w = ItemUtil.spriteRects[id][2];
		final short h = ItemUtil.spriteRects[id][3];
		if (x + w <= 0 || x >= GameMap.screenWidth || y + h <= 0 || y >= GameMap.screenHeight) {
			g = null;
		}
		final int screenZone = 3 * GameMap.tileSize;
		if (x - GameMap.bufferX + w <= 0 || x - GameMap.bufferX >= screenZone || y - GameMap.bufferY + h <= 0 || y - GameMap.bufferY >= screenZone) {
			g2 = null;
		}
		final int clipX = (x < 0) ?-x : 0;
		final int clipWidth = (x + w - GameMap.screenWidth > 0) ? x + w - GameMap.screenWidth : 0;
		final int clipY = (y < 0) ?-y : 0;
		final int clipHeight = (y + h - GameMap.screenHeight > 0) ? y + h - GameMap.screenHeight : 0;
		final int clipX2 = (x - GameMap.bufferX < 0) ? GameMap.bufferX - x : 0;
		final int clipWidth2 = (x - GameMap.bufferX + w - screenZone > 0) ? x - GameMap.bufferX + w - screenZone : 0;
		final int clipY2 = (y - GameMap.bufferY < 0) ? GameMap.bufferY - y : 0;
		final int clipHeight2 = (y - GameMap.bufferY + h - screenZone > 0) ? y - GameMap.bufferY + h - screenZone : 0;
		ItemUtil.drawSpriteClipped(g, g2, id, frame, x, y, clipX, clipWidth, clipY, clipHeight, clipX2, clipWidth2, clipY2, clipHeight2);
	}
	
	public static final void drawSpriteAt(final Graphics g, final int id, final int frame, final int x, final int y) {
		ItemUtil.drawSpriteAt(g, null, id, frame, x, y);
	}

	public static final void drawLabelBar(final Graphics g, final int x, final int y, int w) {
		/* draws a labelled progress bar */
		final short[] str = ItemUtil.loadString(Game.barLabelId);
		final int textW = str.length * ItemUtil.charWidth;
		if (textW > w) {
			w = textW + 6;
		}
		final int textX = x + (((w - textW) >> 1)) + 1;
		ItemUtil.drawFrame(g, x, y, w, ItemUtil.lineHeight + 6 + 1, true, 0xcccc66);
		final int gageY = y + ItemUtil.lineHeight + 2;
		final int gageW = Math.min(((w - 5) * Game.progress) / Game.progressMax, w - 5);
		g.setColor(0x0000ff);
		g.fillRect(x + 2, gageY + 1, gageW, 2);
		ItemUtil.drawText(g, str, textX, y + 2);
	}

	public static final short drawText(final Graphics g, final Graphics g2, final short[] glyphs, final int x, final int y) {
		/* draws text to the screen if g is not null and to the map buffer if g2 is not null;
		 * glyphs come either from the font image or from the device font */
		int x2 = x;
		final int screenZone = 3 * GameMap.tileSize;
		boolean nonSpecialAdded = false;
		if (ItemUtil.wideChars) {
			if (g != null) {
				g.setClip(0, 0, GameMap.screenWidth, GameMap.screenHeight);
			}
			for (int i = 0; i < glyphs.length; i++) {
				if (!ItemUtil.isSpecialChar(glyphs[i])) {
					nonSpecialAdded = true;
					break;
				}
			}
		}
		for (int i = 0; i < glyphs.length; i++) {
			if (glyphs[i] == -1) {
				continue;
			}	
			boolean fromImage = true;
			if (ItemUtil.wideChars) {
				if (!ItemUtil.isAccented(glyphs[i])) {
					final boolean punctuation = ItemUtil.isPunctuation(glyphs[i]);
					if (!punctuation || (punctuation && nonSpecialAdded)) {
						fromImage = false;
					}
				}
				if (nonSpecialAdded && ItemUtil.isPunctuation(glyphs[i]) && !ItemUtil.isAccented(glyphs[i])) {
					fromImage = false;
				}
			}
			if (fromImage) {
				if (g != null && x2 + ItemUtil.cellWidth > 0 && x2 < GameMap.screenWidth && y + ItemUtil.cellHeight > 0 && y < GameMap.screenHeight) {
					final int clipLeft = (x2 < 0) ?-x2 : 0;
					final int clipTop = (y < 0) ?-y : 0;
					g.setClip(x2 + clipLeft, y + clipTop, ItemUtil.cellWidth - clipLeft, ItemUtil.cellHeight - clipTop);
					g.drawImage(ItemUtil.textImage, (x2 - (ItemUtil.cellWidth * (glyphs[i] - (ItemUtil.glyphsPerRow * (glyphs[i] / ItemUtil.glyphsPerRow))))), (y - (ItemUtil.cellHeight * (glyphs[i] / ItemUtil.glyphsPerRow)) - 36), Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0, GameMap.screenWidth, GameMap.screenHeight);
				}
			} else {
				if (g != null && x2 + ItemUtil.charWidth > 0 && x2 < GameMap.screenWidth && y + ItemUtil.lineHeight > 0 && y < GameMap.screenHeight) {
					final int clipLeft = (x2 < 0) ?-x2 : 0;
					final int clipTop = (y < 0) ?-y : 0;
					g.setColor(0x05, 0x05, 0x05);
					g.drawSubstring(ItemUtil.charset, glyphs[i], 1, x2 + clipLeft + 1, y + clipTop + 1, Graphics.LEFT | Graphics.TOP);
					g.setColor(0xfe, 0xfa, 0xfe);
					g.drawSubstring(ItemUtil.charset, glyphs[i], 1, x2 + clipLeft, y + clipTop, Graphics.LEFT | Graphics.TOP);
				}
			}
			if (fromImage) {
				if (g2 != null && x2 - GameMap.bufferX + ItemUtil.cellWidth > 0 && x2 - GameMap.bufferX < screenZone && y - GameMap.bufferY + ItemUtil.cellHeight > 0 && y - GameMap.bufferY < screenZone) {
					final int clipWidth = (x2 - GameMap.bufferX + ItemUtil.cellWidth - screenZone > 0) ? x2 - GameMap.bufferX + ItemUtil.cellWidth - screenZone : 0;
					final int clipHeight = (y - GameMap.bufferY + ItemUtil.cellHeight - screenZone > 0) ? y - GameMap.bufferY + ItemUtil.cellHeight - screenZone : 0;
					final int clipLeft = (x2 - GameMap.bufferX < 0) ? GameMap.bufferX - x2 : 0;
					final int clipRight = (clipWidth > 0) ? clipWidth : 0;
					final int clipTop = (y - GameMap.bufferY < 0) ? GameMap.bufferY - y : 0;
					final int clipBottom = (clipHeight > 0) ? clipHeight : 0;
					g2.setClip(x2 + clipLeft, y + clipTop, ItemUtil.cellWidth - clipRight - clipLeft, ItemUtil.cellHeight - clipBottom - clipTop);
					g2.drawImage(ItemUtil.textImage, (x2 - (ItemUtil.cellWidth * (glyphs[i] - (ItemUtil.glyphsPerRow * (glyphs[i] / ItemUtil.glyphsPerRow))))), (y - (ItemUtil.cellHeight * (glyphs[i] / ItemUtil.glyphsPerRow)) - 36), 0);
				}
			} else {
				if (g2 != null && x2 - GameMap.bufferX + ItemUtil.charWidth > 0 && x2 - GameMap.bufferX < screenZone && y - GameMap.bufferY + ItemUtil.lineHeight > 0 && y - GameMap.bufferY < screenZone) {
					final int clipWidth = (x2 - GameMap.bufferX + ItemUtil.charWidth - screenZone > 0) ? x2 - GameMap.bufferX + ItemUtil.charWidth - screenZone : 0;
					final int clipHeight = (y - GameMap.bufferY + ItemUtil.lineHeight - screenZone > 0) ? y - GameMap.bufferY + ItemUtil.lineHeight - screenZone : 0;
					final int clipLeft = (x2 - GameMap.bufferX < 0) ? GameMap.bufferX - x2 : 0;
					final int clipRight = (clipWidth > 0) ? clipWidth : 0;
					final int clipTop = (y - GameMap.bufferY < 0) ? GameMap.bufferY - y : 0;
					final int clipBottom = (clipHeight > 0) ? clipHeight : 0;
					g2.setClip(x2 + clipLeft, y + clipTop, ItemUtil.charWidth - clipRight - clipLeft, ItemUtil.lineHeight - clipBottom - clipTop);
					g2.setColor(0x05, 0x05, 0x05);
					g2.drawSubstring(ItemUtil.charset, glyphs[i], 1, x2 + 1, y + 1, Graphics.LEFT | Graphics.TOP);
					g2.setColor(0xfe, 0xfa, 0xfe);
					g2.drawSubstring(ItemUtil.charset, glyphs[i], 1, x2, y, Graphics.LEFT | Graphics.TOP);
				}
			}
			x2 += (fromImage) ? ItemUtil.cellWidth : ItemUtil.charWidth;
		}
		return (short) glyphs.length;
	}

	public static final short drawText(final Graphics g, final short[] glyphs, final int x, final int y) {
		return ItemUtil.drawText(g, null, glyphs, x, y);
	}

	public static final void drawText(final Graphics g, final String s, final int x, final int y) {
		ItemUtil.drawText(g, null, ItemUtil.encodeString(s), x, y);
	}

	public static final short drawText(final Graphics g, final short i, final int x, final int y) {
		return ItemUtil.drawText(g, ItemUtil.loadString(i), x, y);
	}
	
	public static final void drawWrappedText(final Graphics g, final short[] chars, final int startLine, final int x, final int y, final int charsPerLine, final int maxLines, final int spacing) {
		int startChar = 0;
		for (int i = 0; i < startLine + maxLines; i++) {
			int endChar = Math.min(chars.length, ItemUtil.findLineEnd(chars, startChar, startChar + charsPerLine - 1, charsPerLine));
			if (startChar > endChar) {
				startChar = endChar;
				continue;
			}
			boolean nl = false;
			for (int j = startChar; j < endChar; j++) {
				if (chars[j] == ItemUtil.percentCode) {
					endChar = j + 1;
					nl = true;
					break;
				}
			}
			if (i >= startLine && i < startLine + maxLines) {
				int k = endChar - startChar;
				if (nl) {
					k--;
				}
				short[] tmp = new short[k];
				System.arraycopy(chars, startChar, tmp, 0, k);
				ItemUtil.drawText(g, tmp, x, y + ((i - startLine) * spacing));
			}
			startChar = endChar;
		}
	}

	public static final short[] formatString(final short ref, final Object[] params) {
		/* formats a string, replacing escape with the corresponding object. Converts all objects to
		 * strings for the purposes of formatting, except short, in which case they are treated as ids,
		 * and short arrays, which are treated as encoded strings. */
		final String s = ItemUtil.getString(ref);
		boolean escape = false;
		final StringBuffer sb = new StringBuffer();
		final int sl = s.length();
		for (int i = 0; i < sl; i++) {
			if (escape) {
				escape = false;
				final int end = s.indexOf('}', i);
				if (end > -1) {
					try {
						final int index = Integer.parseInt(s.substring(i, end));
						if (params[index] instanceof Short) {
							sb.append(ItemUtil.getString(((Short)params[index]).shortValue()));
						} else if (params[index] instanceof short[]) {
							sb.append(ItemUtil.decodeChars((short[])params[index]));
						} else {
							sb.append(params[index]);
						}
						i = end;
					} catch (final Exception e) {
						/* silently fail misconfigured escape sequence */
						sb.append('{').append(s.charAt(i));
					}
				} else {
					/* invalid escape sequence */
					sb.append('{').append(s.charAt(i));
				}
			} else if (s.charAt(i) == '{') {
				/* check invalid nested escape sequence */
				final int nest = s.indexOf('{', i + 1);
				if (nest > -1 && nest < s.indexOf('}', i)) {
					sb.append(s.charAt(i));
				} else {
					escape = true;
				}
			} else {
				sb.append(s.charAt(i));
			}
		}
		return encodeString(sb.toString());
	}

	public static final boolean isBitSet(final byte value, final byte bit) {
		if ((value >> bit & 1) == 1) {
			return true;
		} else {
			return false;
		}
	}
  
	public static final int countLines(final short[] text, final int maxChars) {
		int startChar = 0;
		int numLines = 0;
		while (startChar < text.length) {
			int endChar = ItemUtil.findLineEnd(text, startChar, startChar + maxChars - 1, maxChars);
			for (int j = startChar; j < endChar; j++) {
				if (text[j] == percentCode) {
					endChar = j + 1;
					break;
				}
			}
			startChar = Math.min(text.length, endChar);
			numLines++;
		}
		return numLines;
	}

	public static final String splitField(final String s, final byte index) {
		int fieldStart = 0, nextField = 0;
		for (byte field = index; field > 0; field--) {
			fieldStart = nextField;
			nextField = s.indexOf(';', nextField);
			if (nextField == -1) {
				return null;
			}
			nextField++;
		}
		return s.substring(fieldStart, nextField - 1);
	}

	private static int findLineEnd(final short[] text, final int startChar, final int endChar, final int charsPerLine) {
		/* truncate word wrapping lines */
		final int end = Math.min(text.length - 1, endChar);
		if (end == text.length - 1) {
			return end + 1;
		}
		if (end + 2 < text.length && (text[end + 1] == 0 || text[end + 1] == percentCode)) {
			return end + 2;
		}
		boolean found = false;
		int j = end;
		while (j > startChar) {
			if (text[j] == '\u0000' || text[j] == percentCode) {
				found = true;
				break;
			}
			j--;
		}
		if (found) {
			j++;
		} else {
			j = startChar + charsPerLine;
		}
		return Math.min(text.length, j);
	}

	/**
	 * Caches the strings preloaded from the language file.
	 */
	private static final Hashtable stringCache = new Hashtable();

	public static final short[] loadString(final short index) {
		/* returns a cached string, or reads one of the first 31 records of the language file */
		final short[] cached = (short[])ItemUtil.stringCache.get(new Short(index));
		if (cached != null) {
			return cached;
		}
		DataInputStream in = null;
		try {
			in = new DataInputStream(Game.instance.getClass().getResourceAsStream("/dat/lng"));
			/* skip header */
			in.readByte();
			/* skip character set */
			in.skipBytes(in.readShort());
			short bytesToRead = in.readShort();
			for (short i = 1; i <= 31; i++) {
				if (i == index) {
					final short[] glyphs = new short[bytesToRead];
					for (int j = 0; j < bytesToRead; j++) {
						if (ItemUtil.wideChars) {
							glyphs[j] = in.readShort();
						} else {
							glyphs[j] = in.readByte();
						}
					}
					return glyphs;
				} else {
					if (ItemUtil.wideChars) {
						bytesToRead <<= 1;
					}
					in.skipBytes(bytesToRead);
					bytesToRead = in.readShort();
				}
			}
			return null;
		} catch (final Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (final Exception e2) {
				/* ignored */
			}
		}
	}

	private static String decodeChars(final short[] glyphs) {
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < glyphs.length; i++) {
			sb.append(ItemUtil.charset.charAt(glyphs[i]));
		}
		return sb.toString();
	}

	public static final String getString(final short id) {
		/* loads and converts a string to plain text */
		final StringBuffer sb = new StringBuffer();
		final short[] chars = ItemUtil.loadString(id);
		for (int i = 0; i < chars.length; i++) {
			sb.append(ItemUtil.charset.charAt(chars[i]));
		}
		return sb.toString();
	}

	private static boolean isSpecialChar(final int val) {
		return ItemUtil.isAccented(val) || ItemUtil.isPunctuation(val);
	}

	private static boolean isPunctuation(final int val) {
		if (val == '9' || val == ':' || val >= '=' && val <= 'F' || val == 'K' || val == 76) {
			return true;
		}
		return false;
	}

	private static boolean isAccented(final int val) {
		if (val >= 79 && val <= 92) {
			/* when not using wide glyphs this code doesn't even get touched */
			return true;
		}
		return false;
	}

	private static Image mapImage, zoneImage, textImage;

	private static String charset;

	private static final Random random = new Random();

	public static final short[][] spriteRects = {
		/* x, y, w, h, perRow */
		{0, 0, 16, 16, 6},
		{0, 0, 16, 16, 6},
		{0, 0, 16, 16, 6},
		{32, 64, 16, 16, 4},
		{64, 96, 16, 16, 2},
		{0, 16, 7, 7, 11},
		{0, 0, 16, 16, 6},
		{0, 96, 16, 16, 6},
		{0, 23, 13, 13, 4}
	};

	public static byte cellWidth = 6, charWidth = 6, cellHeight = 7, lineHeight = 7;

	private static short[] stringTable;

	private static short glyphsPerRow, percentCode;

	public static boolean wideChars;

	private static short[][] headSegments, midSegments, tailSegments;

	private static void initSpriteTable() {
		/* initializes various global sprite attributes */
		int oldColumns = 0, oldRows = 0;
		Board.tileSize = 24;
		GameMap.tileSize = 24;

		/* recenter map */
		oldColumns = GameMap.columns;
		oldRows = GameMap.rows;
		GameMap.updateLayout();

		GameMap.scrollX += (oldColumns - GameMap.columns) >> (2 - oldColumns % 2);
		GameMap.scrollY += (oldRows - GameMap.rows) >> (2 - oldRows % 2);
		final short[][] t = {
			/* one column per sprite; rows 4 to 7 give its x, y, w and h */
			{0, 0, 0, 32, 64, 0, 0, 0, 0},
			{0, 0, 96, 64, 96, 16, 0, 96, 23},
			{16, 16, 16, 16, 16, 7, 16, 16, 13},
			{16, 16, 16, 16, 16, 7, 16, 16, 13},
			{0, 0, 0, 48, 96, 0, 0, 0, 0},
			{0, 0, 144, 96, 144, 16, 0, 144, 23},
			{24, 24, 24, 24, 24, 7, 16, 24, 13},
			{24, 24, 24, 24, 24, 7, 16, 24, 13}
		};
		for (int i = 0; i < ItemUtil.spriteRects.length; i++) {
			ItemUtil.spriteRects[i][0] = t[4][i];
			ItemUtil.spriteRects[i][1] = t[5][i];
			ItemUtil.spriteRects[i][2] = t[6][i];
			ItemUtil.spriteRects[i][3] = t[7][i];
		}
	}

	public static final DataInputStream openResource(final String resPath, final byte record) throws Exception {
		final DataInputStream in = new DataInputStream(Game.instance.getClass().getResourceAsStream(resPath));
		short bytesToRead = (short)ByteReader.combine(in.readByte(), in.readByte());
		byte currentRecord = 1;
		while (currentRecord != record) {
			in.skipBytes(bytesToRead);
			bytesToRead = (short)ByteReader.combine(in.readByte(), in.readByte());
			currentRecord++;
		}
		return in;
	}

	public static final void loadImages() {
		System.gc();
		try {
			ItemUtil.mapImage = Image.createImage("/img/map.png");
			ItemUtil.zoneImage = Image.createImage("/img/zd.png");
			ItemUtil.textImage = Image.createImage("/img/abc.png");
			ItemUtil.initSpriteTable();
			GameMap.bufferImage = Image.createImage(3 * GameMap.tileSize, 3 * GameMap.tileSize);
		} catch (final IOException e) {
			/* ignored */
		}
		System.gc();
	}

	public static final void loadStrings() {
		System.gc();
		ItemUtil.glyphsPerRow = (short)(byte)(ItemUtil.textImage.getWidth() / ItemUtil.charWidth);
		/* pre-cache the language file; reading past its last record ends the loop */
		DataInputStream in = null;
		try {
			in = new DataInputStream(Game.instance.getClass().getResourceAsStream("/dat/lng"));
			/* read header */
			ItemUtil.wideChars = in.readByte() == 1;
			/* read character set */
			ItemUtil.charset = in.readUTF();
			ItemUtil.percentCode = (short)(byte)ItemUtil.charset.indexOf('%');
			if (ItemUtil.wideChars) {
				/* wide glyphs are drawn with the device font, so their cell size is measured from it */
				charWidth = (byte)(Font.getDefaultFont().stringWidth(ItemUtil.charset) / ItemUtil.charset.length());
				lineHeight = (byte)Font.getDefaultFont().getHeight();
			}
			short bytesToRead = in.readShort();
			for (short i = 1; ; i++) {
				if (i > 31) {
					final short[] glyphs = new short[bytesToRead];
					for (int j = 0; j < bytesToRead; j++) {
						if (ItemUtil.wideChars) {
							glyphs[j] = in.readShort();
						} else {
							glyphs[j] = in.readByte();
						}
					}
					if (i >= 303) {
						/* records from 303 on hold numeric settings */
						final String value = ItemUtil.decodeChars(glyphs);
						try {
							final int number = Integer.parseInt(value);
							switch (i) {
								case 303:
									Game.languageSelectable = number == 1;
									break;
								case 304:
									Game.zoneCount = number;
									break;
								case 305:
									Game.freeCredits = number;
									break;
								case 306:
									Game.paidCredits = number;
									break;
								case 307:
									Game.defaultPaidCredits = number;
									break;
								case 308:
									Game.popupClose = number;
									break;
								case 309:
									WebLauncher.enabled = number == 1;
									break;
								default:
									break;
							}
						} catch (final NumberFormatException e) {
							/* setting left unchanged */
						}
					} else {
						ItemUtil.stringCache.put(new Short(i), glyphs);
					}
				} else if (i == 8) {
					ItemUtil.stringTable = new short[bytesToRead];
					for (int j = 0; j < bytesToRead; j++) {
						if (ItemUtil.wideChars) {
							ItemUtil.stringTable[j] = in.readShort();
						} else {
							ItemUtil.stringTable[j] = in.readByte();
						}
					}
				} else {
					/* records up to 31 are read on demand */
					if (ItemUtil.wideChars) {
						bytesToRead <<= 1;
					}
					in.skipBytes(bytesToRead);
				}
				/* read byte count of next record */
				bytesToRead = in.readShort();
			}
		} catch (final Exception e) {
			try {
				if (in != null) {
					in.close();
				}
			} catch (final IOException e2) {
				/* ignored */
			}
			System.gc();
			return;
		}
	}

	public static final short[] pickRandomPhrase(final int which) {
		short[] str;
		if (ItemUtil.stringTable.length > 0) {
			int firstCaret = 0;
			final int caret = ItemUtil.charset.indexOf('^');
			int start = ItemUtil.randomInt(0, ItemUtil.stringTable.length - 10);
			int end = start;
			while (end < ItemUtil.stringTable.length) {
				if (ItemUtil.stringTable[end] == caret) {
					if (firstCaret != 0) {
						break;
					} else {
						firstCaret = end;
					}
				}
				end++;
			}
			if (firstCaret == end - 1) {
				str = new short[ItemUtil.stringTable.length - 1];
				System.arraycopy(ItemUtil.stringTable, 0, str, 0, str.length);
				ItemUtil.stringTable = new short[0];
			} else {
				str = new short[end - firstCaret - 1];
				System.arraycopy(ItemUtil.stringTable, firstCaret + 1, str, 0, str.length);
				ItemUtil.removeSegment(str, firstCaret + 1);
			}
		} else {
			if (ItemUtil.headSegments == null) {
				ItemUtil.headSegments = ItemUtil.splitSegments((short) 5);
				ItemUtil.midSegments = ItemUtil.splitSegments((short) 6);
				ItemUtil.tailSegments = ItemUtil.splitSegments((short) 7);
			}
			/* a random head, half of the time a random middle, then the tail chosen by which */
			final boolean isMidSegmentUsed = ItemUtil.randomInt(0, 1) == 0;
			final short[] midSegment = (isMidSegmentUsed) ? ItemUtil.midSegments[ItemUtil.randomInt(0, ItemUtil.midSegments.length - 1)] : new short[0];
			final short[] headSegment = ItemUtil.headSegments[ItemUtil.randomInt(0, ItemUtil.headSegments.length - 1)];
			/* build the parts */
			str = new short[headSegment.length + midSegment.length + ItemUtil.tailSegments[which].length];
			try {
				System.arraycopy(headSegment, 0, str, 0, headSegment.length);
				if (midSegment.length != 0) {
					System.arraycopy(midSegment, 0, str, headSegment.length, midSegment.length);
				}
				System.arraycopy(ItemUtil.tailSegments[which], 0, str, headSegment.length + midSegment.length, ItemUtil.tailSegments[which].length);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	private static short[][] splitSegments(final short key) {
		/* splits a group of segments separated by ^ squiggle */
		final short[] str = ItemUtil.loadString(key);
		/* count all sections of the long string separated by the caret */
		short segmentCount = 0;
		final int caret = ItemUtil.charset.indexOf('^');
		for (int j = 0; j < str.length; j++) {
			if (str[j] == caret) {
				segmentCount++;
			}
		}
		final short[][] seg = new short[segmentCount][];
		int i = 0;
		int pos = 0;
		for (int j = 0; j < str.length; j++) {
			if (str[j] == caret) {
				final int k = j - i;
				seg[pos] = new short[k];
				System.arraycopy(str, i, seg[pos], 0, k);
				pos++;
				i = j + 1;
			}
		}
		return seg;
	}

	/**
	 * Returns a random value from min to max, skipping a few values of the generator first.
	 */
	public static final int randomInt(final int min, final int max) {
		if (min >= max) {
			return min;
		}
		int val = ItemUtil.random.nextInt();
		for (int k = Math.abs(val) % 5 + 3; k > 0; k--) {
			val = ItemUtil.random.nextInt();
		}
		val = Math.abs(val);
		return val % (max - min + 1) + min;
	}

	public static final void removeSegment(final short[] seg, int ps) {
		/* removes a segment and the separator after it from the string table;
		 * with ps == -1 the segment is searched for first */
		if (ps == -1) {
			for (int i = 0; i < ItemUtil.stringTable.length; i++) {
				if (ItemUtil.stringTable[i] == seg[0]) {
					boolean ok = true;
					for (int k = 1; k < seg.length && i + k < ItemUtil.stringTable.length; k++) {
						if (ItemUtil.stringTable[i + k] != seg[k]) {
							ok = false;
							break;
						}
					}
					if (ok) {
						ps = i;
						break;
					}
				}
			}
		}
		if (ps >= 0) {
			final short[] str = new short[ItemUtil.stringTable.length - seg.length - 1];
			if (ps > str.length) {
				ps = str.length;
			}
			System.arraycopy(ItemUtil.stringTable, 0, str, 0, ps);
			System.arraycopy(ItemUtil.stringTable, ps + seg.length + 1, str, ps, Math.abs(ItemUtil.stringTable.length - (ps + seg.length + 1)));
			ItemUtil.stringTable = str;
		}
	}

	/* bit index starts from 0 (first) up to 7 (last) */
	public static final byte setBit(final byte b, final byte bit, final boolean yes) {
		if (yes) {
			return (byte)(b | 1 << bit);
		} else {
			return (byte)(b & (0xFF - (1 << bit)));
		}
	}

	public static final short[] encodeString(final String s) {
		/* returns a short array containing the character codes corresponding to the given string */
		final int sl = s.length();
		final short[] glyphs = new short[sl];
		for (int i = 0; i < sl; i++) {
			glyphs[i] = (short)ItemUtil.charset.indexOf(s.charAt(i));
		}
		return glyphs;
	}

}

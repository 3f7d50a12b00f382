/*
 * Loads a binary UI description into static tables and draws UI elements from it: animated sprites
 * centred in a layout rectangle, outlined text, and text that wraps or scrolls vertically. The
 * constructor, or reload, must run before any draw call, because drawing indexes layoutData and
 * uses the two SpriteLabel instances that initUi creates. Elements are addressed by a group and an
 * index, and each one is an 18-short record. All sprite drawing shares those two labels.
 * valueCache remembers per-animation frame positions so that drawValue can resume an animation.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class UiFormManager 
{
	public static int loadCount;
	public static int loadFlag;
	/**
	 * Indexed [group][entry][slot]. Slot 2 is the cursor sprite, 3 the cursor animation, 9 to 12
	 * the rectangle x, y, width and height, 14 the text mode, 15 a value copied into
	 * Game.layoutAttribute, and 16 the icon animation.
	 */
	public static short[][][] layoutData;

	private static String[] names;
	private static short[][] entryData;

	private static ImageBank[] imageBanks;
	private static AnimBank[] animBanks;
	private static SpriteLabel cursor;
	private static ImageBank imageBank;

	private static short animation;

	private static SpriteLabel valueLabel;

	/**
	 * Maps an animation id, stored as a string, to "frame|frameTick". This lets drawValue pick an
	 * animation up where it stopped after the shared label was switched to another one.
	 */
	public static Hashtable valueCache;

	private static int scrollStep = 0;
	private static int scrollPos = 0;
	private static int scrollLimit = 0;
	/**
	 * Milliseconds a newly shown scrolling text waits before it starts to move.
	 */
	private static int scrollDelay = 1500;
	private static long scrollStartTime;
	/**
	 * All scrolling text shares one position, so showing a different text resets it.
	 */
	private static String lastText = "";

	public UiFormManager() {
		loadUiFile("/bin/uiform.bin");
		this.initUi();
		// Created only here, so drawValue needs the constructor to have run. reload keeps the
		// existing cache.
		valueCache = new Hashtable();
		loadCount = 0;
		loadFlag = 0;
	}
	
	/**
	 * loadUiFile returns early while imageBanks is set, so this re-reads the file only after
	 * releaseResources.
	 */
	public static void reload() {
		loadUiFile("/bin/uiform.bin");
		initUi();
	}
	
	public static final void releaseResources() {
		if(imageBanks != null) {
			for(int i = 0; i < imageBanks.length; ++i) {
				if(imageBanks[i] != null) {
					imageBanks[i].release();
				}
			}
			// Clearing the arrays lets the next loadUiFile allocate fresh banks. With bank 0 empty
			// again, initUi then reloads the resources.
			imageBanks = null;
		}

		if(animBanks != null) {
			for(int i = 0; i < animBanks.length; ++i) {
				if(animBanks[i] != null) {
					animBanks[i].release();
				}
			}
			animBanks = null;
		}
	}
	
	private static void loadUiFile(String s) {
		// The guard makes loading happen once per release cycle.
		if(imageBanks != null) {
			return;
		}

		imageBanks = new ImageBank[20];
		animBanks = new AnimBank[20];
		try {
			// If the resource is missing, the stream wraps null and the first read fails. The
			// exception is printed, and the tables are left as they were.
			DataInputStream stream = new DataInputStream(UiFormManager.class.getResourceAsStream(s));
			readNames(stream);
			readLayoutData(stream);
			stream.close();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Format: a count, then for each entry a length, that many shorts, and a UTF string.
	 */
	private static void readNames(DataInputStream stream) throws IOException {
		short count = stream.readShort();
		names = new String[count];
		entryData = new short[count][];

		for(int i = 0; i < count; ++i) {
			short len = stream.readShort();
			entryData[i] = new short[len];
			for(int j = 0; j < len; ++j) {
				entryData[i][j] = stream.readShort();
			}
			names[i] = stream.readUTF();
		}
	}
	
	/**
	 * Format: a group count, then for each group an entry count followed by exactly 18 shorts per
	 * entry.
	 */
	private static void readLayoutData(DataInputStream stream) throws IOException {
		short count = stream.readShort();
		layoutData = new short[count][][];

		for(int i = 0; i < count; ++i) {
			short len = stream.readShort();
			layoutData[i] = new short[len][];
			for(int j = 0; j < len; ++j) {
				layoutData[i][j] = new short[18];
				for(int k = 0; k < 18; ++k) {
					layoutData[i][j][k] = stream.readShort();
				}
			}
		}
	}
	
	private static void initUi() {
		// Builds the resources and labels only when bank 0 is empty, which means on the first run
		// or after releaseResources.
		if(imageBanks[0] == null) {
			imageBank = new ImageBank();
			ImageBank.load("/bin/uires.bin", new int[] { 0 }, imageBanks, animBanks);
			cursor = new SpriteLabel(imageBanks[0], 0, 0, 0);
			valueLabel = new SpriteLabel(imageBanks[0], 0, 0, 0);
		}
	}
	
	private static short getCursorSprite(int group, int index) {
		return layoutData[group][index][2];
	}
	
	private static short getCursorAnimation(int group, int index) {
		return layoutData[group][index][3];
	}
	
	public static short[] getRect(int group, int index) {
		short[] rect = new short[4];
		// Returns a fresh copy of slots 9 to 12, so callers can change it without touching
		// layoutData.
		System.arraycopy(layoutData[group][index], 9, rect, 0, 4);
		return rect;
	}
	
	private static short getIconAnimation(int group, int index) {
		return layoutData[group][index][16];
	}
	
	public static void drawAt(Graphics graphics, int group, int index) {
		// An index of -1 marks an entry that has been removed. The method prints a message and
		// draws nothing, and a negative sprite slot also skips drawing.
		if(index == -1) {
			System.out.println("ui数据已经被逻辑删除");
			return;
		}

		if(getCursorSprite(group, index) < 0) {
			return;
		}
		else {
			animation = getCursorAnimation(group, index);
			short[] rect = getRect(group, index);
			// The sprite is centred in the rectangle. For example, rect (10, 20, 40, 30) gives x =
			// 10 + 20 = 30 and y = 20 + 15 = 35.
			int x = rect[0] + rect[2] / 2;
			int y = rect[1] + rect[3] / 2;
			cursor.setX(x);
			cursor.setY(y);
			cursor.setAnimation(animation);
			// Sets the global animation table before painting, so the label resolves its animation
			// against this manager's banks.
			ImageBank.activeAnims = animBanks;
			drawCursor(graphics);
		}
	}
	
	public static void drawAtOffset(Graphics graphics, int group, int index, int offsetX, int offsetY) {
		if(index == -1) {
			System.out.println("ui数据已经被逻辑删除");
			return;
		}

		if(getCursorSprite(group, index) < 0) {
			return;
		}
		else {
			animation = getCursorAnimation(group, index);
			short[] rect = getRect(group, index);
			// Same centring as drawAt, then shifted by the caller's offset.
			int x = offsetX + rect[0] + (rect[2] / 2);
			int y = offsetY + rect[1] + (rect[3] / 2);
			cursor.setX(x);
			cursor.setY(y);
			cursor.setAnimation(animation);
			ImageBank.activeAnims = animBanks;
			drawCursor(graphics);
			return;
		}
	}
	
	public static void drawValue(Graphics graphics, int layer, int index, boolean isSelected) {
		Game.layoutAttribute = layoutData[layer][index][15];
		animation = getIconAnimation(layer, index);
		if(isSelected) {
			animation = getIconAnimation(layer, index);
		}

		if(animation < 0) {
			return;
		}
		else {
			short[] rect = getRect(layer, index);
			int x = rect[0] + rect[2] / 2;
			int y = rect[1] + rect[3] / 2;
			valueLabel.setX(x);
			valueLabel.setY(y);
			String key = animation + "";
			// The cache is consulted only when the label switches animation. If the same animation
			// keeps playing, the label's own frame state carries on.
			if(valueLabel.currentAnimation != animation) {
				valueLabel.setAnimation(animation);
				// restore the animation position saved for this value
				if(valueCache.get(key) != null) {
					String cached = (String)valueCache.get(key);
					// A cached value of "3|7" restores frame 3 and frameTick 7.
					valueLabel.frame = Integer.parseInt(cached.substring(0, cached.indexOf("|")));
					valueLabel.frameTick = Integer.parseInt(cached.substring(cached.indexOf("|") + 1, cached.length()));
				}
			}

			ImageBank.activeAnims = animBanks;
			valueLabel.update();
			valueLabel.paint(graphics);
			// Saved after every paint, so the next switch back resumes from here.
			valueCache.put(key, valueLabel.frame + "|" + valueLabel.frameTick);
			return;
		}
	}
	
	/**
	 * Draws entry A's icon offset by the top-left corner of entry B's rectangle.
	 */
	public static void drawPart(Graphics graphics, int layerA, int indexA, int layerB, int indexB) {
		short[] rect = getRect(layerB, indexB);
		drawIcon(graphics, layerA, indexA, rect[0], rect[1]);
	}
	
	public static void drawIcon(Graphics graphics, int group, int index, int offsetX, int offsetY) {
		animation = getIconAnimation(group, index);
		if(animation < 0) {
			return;
		}

		short[] rect = getRect(group, index);
		int x = offsetX + rect[0] + (rect[2] / 2);
		int y = offsetY + rect[1] + (rect[3] / 2);
		valueLabel.setX(x);
		valueLabel.setY(y);
		// Unlike drawValue, this does not consult or update valueCache.
		if(valueLabel.currentAnimation != animation) {
			valueLabel.setAnimation(animation);
		}

		ImageBank.activeAnims = animBanks;
		valueLabel.update();
		valueLabel.paint(graphics);
	}
	
	private static void drawCursor(Graphics graphics) {
		cursor.update();
		cursor.paint(graphics);
	}
	
	public static void drawOutlinedText(Graphics graphics, String s, int group, int index, int align, int color, int outlineColor) {
		int x;
		short y;
		short[] rect = getRect(group, index);
		// 17 is HCENTER|TOP, which anchors at the top centre of the rectangle. Any other value
		// uses the top-left corner.
		if(align == 17) {
			x = rect[0] + (rect[2] / 2);
			y = rect[1];
		}
		else {
			x = rect[0];
			y = rect[1];
		}

		// A negative outline colour skips the four one-pixel offset copies.
		if(outlineColor >= 0) {
			TextRenderer.drawString(graphics, s, x + 1, y, align, outlineColor);
			TextRenderer.drawString(graphics, s, x - 1, y, align, outlineColor);
			TextRenderer.drawString(graphics, s, x, y + 1, align, outlineColor);
			TextRenderer.drawString(graphics, s, x, y - 1, align, outlineColor);
		}

		TextRenderer.drawString(graphics, s, x, y, align, color);
	}
	
	public static final void drawScrollingText(Graphics graphics, String text, int group, int index, int align, int color, int unused, int unused2) {
		int textHeight;
		short[] rect = getRect(group, index);
		// Slot 14 chooses the mode: 0 wraps the text inside the rectangle, 1 scrolls it
		// vertically, and any other value draws a single line without an outline.
		switch(layoutData[group][index][14]) {
			case 0: {
				TextLayout.drawInRect(graphics, text, new Rect(rect[0], rect[1], rect[2], rect[3]), color, -1);
				return;
			}
			case 1: {
				if(!UiFormManager.lastText.equals(text)) {
					UiFormManager.scrollPos = 0;
					UiFormManager.lastText = text;
					UiFormManager.scrollStartTime = System.currentTimeMillis();
				}
				
				textHeight = TextLayout.drawScrolled(graphics, text, UiFormManager.scrollPos, rect[0], rect[1], rect[2], rect[3], align, color, -1);
				// After scrollDelay ms the text moves up one pixel per call, but only when the
				// height returned by drawScrolled exceeds the rectangle height.
				if(System.currentTimeMillis() - UiFormManager.scrollStartTime >= UiFormManager.scrollDelay && textHeight > rect[3]) {
					--UiFormManager.scrollPos;
				}

				// Once the text has scrolled past its full height, it restarts from the
				// rectangle's bottom edge. For example, with height 100 and rect height 40, the
				// position goes down to -101 and then jumps to 40.
				if(-UiFormManager.scrollPos > textHeight) {
					UiFormManager.scrollPos = rect[3];
				}
				
				return;
			}
			default: {
				UiFormManager.drawOutlinedText(graphics, text, group, index, align, color, -1);
				return;
			}
		}
	}
}

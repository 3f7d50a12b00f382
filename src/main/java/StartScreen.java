/*
 * Reads application properties for a portal URL, a star count and an activation URL, and
 * substitutes built-in defaults when a property is missing or blank. It then preloads splash
 * images and reads the leading boolean of the first record of an existing record store. Static
 * helpers draw an exit confirmation with outlined text and lazily load an extra image. Image
 * loading turns read failures into null, so callers must cope with missing images.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

public final class StartScreen 
{
	/**
	 * Portal address from the midlet-url property, or the built-in default. It is static, so the
	 * last constructed instance decides its value.
	 */
	public static String url;
	private static Image[] images;
	/**
	 * 0 means unset, and the constructor maps 0 to 3.
	 */
	private static int star = 0;
	private static int defaultDelay = 40;
	/**
	 * Three horizontal positions. loadImages overwrites them with 49, 120 and 190.
	 */
	private static int[] positionX = new int[] { 35, 88, 140 };
	/**
	 * The logo table below reads this array and scales by index, so reordering either one changes
	 * every row that refers to it.
	 */
	private static int[] offsets = new int[]{ 16, 14, 5, 1, -3, -2, 2 };
	private static int[] scales = new int[] { 18, 15, -2, 0 };
	private static Image moreGameImage;
	private static String activeUrl = "";
	private static String recordStoreName = "ACTIVE";

	static {
		int[] altOffsets = { 16, 12, 2, -8, -12 };
		// Each row interleaves values taken from offsets and scales and ends with a delay value:
		// defaultDelay for most rows, 500 for the first and 1000 for the last. A few rows carry an
		// extra eighth value.
		int[][] logoFrameData = {
				{2, offsets[6], 0, offsets[6], 1, offsets[6], 500}, {2, offsets[2], 0, offsets[2], 1, offsets[2], defaultDelay}, {2, offsets[1], 0, offsets[1], 1, offsets[1], defaultDelay},
				{2, offsets[0], 0, offsets[0], 1, offsets[0], defaultDelay, 2}, {-1, scales[0], -1, scales[0], -1, scales[0], defaultDelay}, {-1, scales[0], 5, scales[0], -1, scales[0], defaultDelay},
				{-1, scales[0], 5, scales[1], -1, scales[0], defaultDelay}, {-1, scales[0], 5, scales[2], -1, scales[0], defaultDelay}, {-1, scales[0], 5, scales[3], -1, scales[0], defaultDelay},
				{-1, scales[0], 5, scales[0], -1, scales[0], defaultDelay}, {-1, scales[0], 5, scales[1], 5, scales[0], defaultDelay, 1}, {-1, scales[0], 5, scales[2], 5, scales[1], defaultDelay},
				{5, scales[0], 5, scales[3], 5, scales[2], defaultDelay}, {5, scales[1], 5, scales[0], 5, scales[3], defaultDelay}, {5, scales[2], 5, scales[1], 5, scales[0], defaultDelay},
				{5, scales[3], 5, scales[2], 5, scales[1], defaultDelay}, {5, scales[0], 5, scales[3], 5, scales[2], defaultDelay}, {5, scales[1], 5, scales[0], 5, scales[3], defaultDelay},
				{5, scales[2], 2, offsets[0], 5, scales[0], defaultDelay}, {5, scales[3], 2, offsets[1], 5, scales[1], defaultDelay}, {5, scales[0], 2, offsets[2], 5, scales[2], defaultDelay},
				{5, scales[1], 2, offsets[3], 5, scales[3], defaultDelay}, {5, scales[2], 2, offsets[4], 5, scales[0], defaultDelay}, {5, scales[3], 2, offsets[5], 5, scales[1], defaultDelay},
				{3, offsets[0], 2, offsets[6], 5, scales[2], defaultDelay}, {3, offsets[1], 2, offsets[6], 5, scales[3], defaultDelay}, {3, offsets[2], 2, offsets[6], 5, scales[0], defaultDelay},
				{3, offsets[3], 2, offsets[6], 5, scales[1], defaultDelay}, {3, offsets[4], 2, offsets[6], 5, scales[2], defaultDelay}, {3, offsets[5], 2, offsets[6], 5, scales[3], defaultDelay},
				{4, offsets[0], 2, offsets[6], 3, offsets[6], defaultDelay}, {4, offsets[1], 2, offsets[6], 3, offsets[6], defaultDelay}, {4, offsets[2], 2, offsets[6], 3, offsets[6], defaultDelay},
				{4, offsets[6], 2, offsets[6], 3, offsets[6], 1000}};
		String[] softKeyLabels = { "\u786e\u5b9a", "\u8fd4\u56de" };
	}

	public StartScreen() {
		url = CMIDlet.instance.getAppProperty("midlet-url");
		// A null or whitespace-only property falls back to the built-in address.
		if(url == null || url.trim().length() == 0) {
			url = "http://portal.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID";
		}

		System.out.println("urlStr:" + url);
		try {
			// Integer.parseInt throws on a null or non-numeric property. The empty catch leaves
			// star unchanged, so a missing property keeps 0 and the check below turns it into 3.
			StartScreen.star = Integer.parseInt(CMIDlet.instance.getAppProperty("midlet-star"));
		}
		catch(Exception e) {
		}

		if(StartScreen.star == 0) {
			StartScreen.star = 3;
		}

		System.out.println("m_iStar:" + StartScreen.star);
		activeUrl = CMIDlet.instance.getAppProperty("active-url");
		// Same fallback rule as url: null or blank selects the built-in address.
		if(StartScreen.activeUrl == null || StartScreen.activeUrl.trim().length() == 0) {
			activeUrl = "http://10.0.0.172:80/bizcontrol/OrderSingleGame?sender=202&cpId=YOUR_CP_ID&cpServiceId=YOUR_SERVICE_ID&channelId=YOUR_CHANNEL_ID";
		}

		System.out.println("activeUrl:" + activeUrl);
		loadImages();
		RecordStore rms = null;
		try {
			// Passing false opens only a store that already exists. Otherwise an exception leaves
			// rms null and the read below is skipped.
			rms = RecordStore.openRecordStore(recordStoreName, false);
		}
		catch(Exception e) {
		}

		if(rms != null) {
			try {
				// Record IDs in a record store start at 1, so this is the first record. Any read
				// failure is swallowed by the catch.
				byte[] data = rms.getRecord(1);
				DataInputStream stream;
				(stream = new DataInputStream(new ByteArrayInputStream(data))).readBoolean();
				stream.close();
				rms.closeRecordStore();
			}
			catch(Exception e) {
			}
		}
	}
	
	private void loadImages() {
		try {
			// Sized 6 so that the loop below fills images[0..5] from logo0.png through logo5.png.
			images = new Image[6];
			loadImage("/bin/sp/gamelogo.png");
			loadImage("/bin/sp/star.png");
			
			try {
				Manager.createPlayer(this.getClass().getResourceAsStream("/bin/sp/logo_soud.wav"), "audio/wav");
			}
			catch(Exception ex) {
			}
			
			loadImage("/bin/sp/soundAsk.png");
			for(int i = 0; i < images.length; ++i) {
				images[i] = loadImage("/bin/sp/logo" + i + ".png");
			}

			loadImage("/bin/sp/bg.png");
			loadImage("/bin/sp/logo51.png");
			loadImage("/bin/sp/logo52.png");
			// Reached only if no exception escapes the calls above, because the catch would skip
			// these assignments.
			StartScreen.positionX[0] = 49;
			StartScreen.positionX[1] = 120;
			StartScreen.positionX[2] = 190;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the image at most once per success. A failed load leaves it null, so the next call
	 * tries again.
	 */
	public static void loadMoreGame() {
		if(moreGameImage == null) {
			moreGameImage = loadImage("/bin/sp/moreGame.png");
		}
	}
	
	public static void drawExitConfirm(Graphics graphics) {
		// Draws nothing unless Game.showExitConfirm is set.
		if(!Game.showExitConfirm) {
			return;
		}

		Game.drawBackground(graphics, 0);
		graphics.setColor(16777215);
		
		Game.drawBackground(graphics, 0);
		// The prompt goes near the middle of the screen. The two choices sit in the bottom-right
		// corner in red (0xFF0000) and the bottom-left corner in green (0x00FF00).
		drawOutlinedText(graphics, "\u786e\u8ba4\u9000\u51fa", 120, 160, 33, 0, 16777215);
		drawOutlinedText(graphics, "\u5426", 235, 315, 40, 0, 16711680);
		drawOutlinedText(graphics, "\u662f", 5, 315, 36, 0, 65280);
	}
	
	/**
	 * Draws the text four times in the given colour, each offset by one pixel, then once in black
	 * on top, so the colour forms a halo around black text. The caller's colour is restored
	 * afterwards. An anchor of 65 (HCENTER|BASELINE) is shifted down by Metrics.textOffsetY.
	 */
	private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int unused, int color) {
		int previousColor = graphics.getColor();
		if(anchor == 65) {
			y += Metrics.textOffsetY;
		}

		graphics.setColor(color);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.setColor(0);
		graphics.drawString(text, x, y, anchor);
		graphics.setColor(previousColor);
    }
	
	/**
	 * Returns null instead of throwing when the image resource cannot be read.
	 */
	private static Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		}
		catch(IOException ex) {
		}

		return image;
	}
}

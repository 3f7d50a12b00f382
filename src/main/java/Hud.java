import javax.microedition.lcdui.Graphics;

/** The in-game HUD, laid out by UI form 0: rows 0 hp bar, 1 mp bar, 2 level, 3 portrait. */
public final class Hud {
    // the speed change that previewing an item shows
    public static short statDelta;

    // a black panel, alpha in percent (style 0, the only one the game draws)
    public static void drawPanel(Graphics graphics, int style, int x, int y, int w, int h, int alpha) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = alpha * 255 / 100 << 24;
        graphics.drawRGB(pixels, 0, w, x, y, w, h, true);
    }

    static void paint(Graphics graphics) {
        Player player = Game.player;
        drawBar(graphics, 0, player.attrs[2], player.attrs[3], 16711680);
        drawBar(graphics, 1, player.attrs[4], player.attrs[5], 255);
        UiFormManager.drawOutlinedText(graphics, "Lv" + player.attrs[0], 0, 2, 20, 16777215, 0);
        UiFormManager.drawIcon(graphics, 0, 3, 0, 0);
    }

    private static void drawBar(Graphics graphics, int row, int value, int max, int color) {
        short[] rect = UiFormManager.getRect(0, row);
        graphics.setColor(4210752);
        graphics.fillRect(rect[0], rect[1], rect[2], rect[3]);
        graphics.setColor(color);
        graphics.fillRect(rect[0], rect[1], max > 0 ? rect[2] * Math.max(0, value) / max : 0, rect[3]);
        UiFormManager.drawOutlinedText(graphics, value + "/" + max, 0, row, 17, 16777215, 0);
    }
}

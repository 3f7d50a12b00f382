import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    // anchor as Graphics', where VCENTER centres the line on y
    public static void drawString(Graphics graphics, String s, int x, int y, int anchor, int color) {
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= graphics.getFont().getHeight() / 2;
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
        }
        graphics.setColor(color);
        graphics.drawString(s, x, y, anchor);
    }
}

/*
 * Lays text out in a box. wrap splits the text on newlines and breaks before any character that
 * would push a line past the width. drawScrolled draws those lines top-anchored, one font height
 * apart and starting offset pixels down, with the clip narrowed to the box and restored
 * afterwards.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Text wrapped in a rect. */
public final class TextLayout {
    public static void drawInRect(Graphics graphics, String s, Rect rect, int color, int bg) {
        drawScrolled(graphics, s, 0, rect.x, rect.y, rect.w, rect.h, Graphics.LEFT, color, bg);
    }

    // draws the wrapped lines from offset pixels below the top, clipped to the rect; returns the text's height
    public static int drawScrolled(Graphics graphics, String s, int offset, int x, int y, int w, int h, int anchor,
            int color, int bg) {
        Font font = graphics.getFont();
        Vector lines = wrap(s, font, w);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        // A negative bg skips the fill, leaving what is already under the box.
        if (bg >= 0) {
            graphics.setColor(bg);
            graphics.fillRect(x, y, w, h);
        }
        graphics.clipRect(x, y, w, h);
        // The anchor's horizontal bits choose where the lines hang from: the centre, the right
        // edge, or the left edge by default.
        int tx = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : (anchor & Graphics.RIGHT) != 0 ? x + w : x;
        int horizontal = anchor & (Graphics.HCENTER | Graphics.RIGHT);
        for (int i = 0; i < lines.size(); i++) {
            TextRenderer.drawString(graphics, (String) lines.elementAt(i), tx, y + offset + i * font.getHeight(),
                    (horizontal == 0 ? Graphics.LEFT : horizontal) | Graphics.TOP, color);
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
        // The height covers every wrapped line, clipped or not; for example, 3 lines at font
        // height 16 give 48.
        return lines.size() * font.getHeight();
    }

    static Vector wrap(String s, Font font, int w) {
        Vector lines = new Vector();
        int start = 0;
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n') {
                lines.addElement(s.substring(start, i));
                start = i + 1;
                width = 0;
                continue;
            }
            int cw = font.charWidth(c);
            // i > start keeps at least one character per line, so a character wider than w gets
            // its own line. At width 20 with 8-pixel characters, "abcd" becomes "ab" and "cd".
            if (width + cw > w && i > start) {
                lines.addElement(s.substring(start, i));
                start = i;
                width = 0;
            }
            width += cw;
        }
        // The remainder is always added, so "" yields one empty line and a trailing newline yields
        // a final empty line.
        lines.addElement(s.substring(start));
        return lines;
    }
}

/*
 * Floats a line of text upward. The type's label is prefixed to the text, and each draw moves it
 * one pixel higher and counts a tick. It reports done on the 21st draw.
 */
import javax.microedition.lcdui.Graphics;

/** A line of floating text, drawn a short while then dropped. */
public final class Notice {
    private static final String[] labels = { "生命+", "法力+", "经验+", "怒气+", "获得", "装备", "生命上限+", "法力上限+", "",
            "法力不足", "攻击力+", "", "", "" };
    private static final int[] colors = { 65280, 255, 16776960, 16744448, 16777215, 16777215, 65280, 255, 16777215,
            255, 16744448, 16777215, 16777215, 16711680 };
    public String text;
    private int type;
    private int ticks;

    public Notice(int type, int value) {
        // Type 13 shows "-value"; for other types a negative value shows only the label.
        this(type, type == 13 ? "-" + value : value < 0 ? "" : String.valueOf(value));
    }

    public Notice(int type, String text) {
        this.type = type;
        this.text = labels[type] + text;
    }

    // true when it is done
    public boolean draw(Graphics graphics, int y) {
        TextRenderer.drawString(graphics, text, 120, y - ticks, 17, colors[type]);
        return ++ticks > 20;
    }
}

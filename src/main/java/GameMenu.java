import javax.microedition.lcdui.Graphics;

/** A menu screen (17) showing a UI form: rows 0 title, 1 text, 2 cursor. A key closes it. */
public final class GameMenu {
    private static int formId;

    public static void open(int id) {
        formId = id;
    }

    static void paint(Graphics graphics) {
        Hud.drawPanel(graphics, 0, 0, 0, 240, 320, 70);
        UiFormManager.drawOutlinedText(graphics, "怒气爆发", formId, 0, 17, 16776960, 0);
        UiFormManager.drawScrollingText(graphics, "怒气已满!按任意键继续战斗。", formId, 1, 20, 16777215, 0, 0);
        UiFormManager.drawAt(graphics, formId, 2);
    }

    static void close() {
        Game.setScreen((byte) 4);
    }
}

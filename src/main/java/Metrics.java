import javax.microedition.lcdui.Font;

public final class Metrics {
    // added to a text's top to get its baseline
    public static int textOffsetY = Font.getDefaultFont().getBaselinePosition();
}

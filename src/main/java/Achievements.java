/** Achievements: each unlocked one adds to the player's stats. */
public final class Achievements {
    private static final String[] names = { "", "力大无穷", "铜墙铁壁", "法力无边" };
    // what each achievement adds: stat index and amount
    private static final short[][] rewards = { { 0, 0 }, { 4, 10 }, { 5, 10 }, { 3, 20 } };
    private static boolean[] unlocked = new boolean[4];
    static int playTime;
    static int bestCombo;

    public static void refresh(Player player) {
        for (int i = 0; i < unlocked.length; i++) {
            if (unlocked[i])
                player.stats[rewards[i][0]] += rewards[i][1];
        }
    }

    public static void unlock(Player player, byte id) {
        if (unlocked[id])
            return;
        unlocked[id] = true;
        Game.notices.addElement(new Notice(13, "达成成就:" + names[id]));
    }

    // kind 0: play time in ms, 1: the combo count
    public static void track(byte kind, int value) {
        if (kind == 0)
            playTime += value;
        else if (value > bestCombo)
            bestCombo = value;
    }
}

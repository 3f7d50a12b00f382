/** One of the player's four skills; its key is Skill.keyCodes[slot]. */
public final class Skill {
    /**
     * These are Input bits 16 << n: 32 is NUM1, 128 NUM3, 2048 NUM7 and 8192 NUM9.
     */
    public static int[] keyCodes = { 32, 128, 2048, 8192 };

    // mp cost, cooldown ticks, passive, 12 stat bonuses ([4] attack, [9] attack %)
    private static final short[][] table = {
            { 5, 60, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 20, 0, 0 },
            { 2, 40, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 10, 0, 0 },
            { 8, 100, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 50, 0, 0 },
            { 10, 120, 0, 0, 0, 0, 0, 30, 0, 0, 0, 0, 30, 0, 0 },
            { 0, 0, 1, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 1, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 1, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0 } };

    private short id;
    private int slot;
    /**
     * Starting at 1 means every skill counts as unlocked as soon as it is created.
     */
    private int level = 1;
    private int cooldown;
    private int cooldownTime;

    public Skill(short id, int slot) {
        this.id = id;
        this.slot = slot;
        // The full cooldown comes from column 1: id 2 waits 100 ticks, and passive rows 4..7 get
        // 0.
        cooldownTime = table[id][1];
    }

    public int getKeyIndex() {
        return slot;
    }

    public int getLevel() {
        return level;
    }

    public boolean isUnlocked() {
        return level > 0;
    }

    public boolean isPassive() {
        return table[id][2] == 1;
    }

    public short[] getBonuses() {
        short[] bonuses = new short[12];
        // Columns 3..14 are the twelve bonuses; a fresh copy is returned each call.
        System.arraycopy(table[id], 3, bonuses, 0, 12);
        return bonuses;
    }

    public short getMpCost() {
        return table[id][0];
    }

    public int getCooldown() {
        return cooldown;
    }

    public void setCooldown(int ticks) {
        // Negative tick counts clamp to 0, so a countdown that overshoots stays at ready.
        cooldown = ticks < 0 ? 0 : ticks;
    }

    public int getCooldownTime() {
        return cooldownTime;
    }

    public void setCooldownTime(int ticks) {
        cooldownTime = ticks;
    }
}

/*
 * Runs the SpriteEffects in two stores. There are eight fixed slots, where starting an effect
 * replaces that slot's previous one, and a list of one-offs that each spawn adds to. paint draws
 * every effect each frame and drops any whose draw reports it has finished.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The running SpriteEffects: fixed ones by slot, and one-offs. */
public final class Effects {
    public static SpriteEffect[] slots = new SpriteEffect[8];
    private static Vector spawned = new Vector();

    // at a screen position
    public static void showSlot(byte slot, short sheet, short anim, int x, int y, Object unused, byte repeat) {
        slots[slot] = new SpriteEffect(sheet, anim, 0, 0, x, y, false, repeat, 100);
    }

    // at a world position
    public static void playSlot(byte slot, short sheet, short anim, int x, int y, byte repeat) {
        slots[slot] = new SpriteEffect(sheet, anim, x, y, 0, 0, true, repeat, 100);
    }

    public static void spawn(short sheet, short anim, int x, int y, byte repeat) {
        spawned.addElement(new SpriteEffect(sheet, anim, x, y, 0, 0, true, repeat, 100));
    }

    public static void spawnDetailed(short sheet, short anim, int x, int y, int unused1, int unused2, int unused3,
            int unused4, int unused5, int unused6, Object unused, byte repeat) {
        spawned.addElement(new SpriteEffect(sheet, anim, 0, 0, x, y, false, repeat, 100));
    }

    static void paint(Graphics graphics) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].draw(graphics, 0, 0, 320))
                slots[i] = null;
        }
        // Walks backwards so that removing element i does not skip the one after it.
        for (int i = spawned.size() - 1; i >= 0; i--) {
            if (((SpriteEffect) spawned.elementAt(i)).draw(graphics, 0, 0, 320))
                spawned.removeElementAt(i);
        }
    }
}

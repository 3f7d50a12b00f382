import javax.microedition.lcdui.Canvas;

/**
 * Key state in bits: UP 1, DOWN 2, LEFT 4, RIGHT 8, NUM0..NUM9 16 << n, STAR 16384, POUND 32768,
 * left soft 65536, right soft 131072, FIRE 262144.
 */
public final class Input {
    private static int held;
    private static int pressed;
    private static int incoming;

    // any of the keys held, or pressed during the last tick
    public static boolean isPressed(int mask) {
        return ((held | pressed) & mask) != 0;
    }

    public static boolean hasNewKey() {
        return pressed != 0;
    }

    static void press(int bits) {
        held |= bits;
        incoming |= bits;
    }

    static void release(int bits) {
        held &= ~bits;
    }

    // at the start of each tick: the keys pressed since the last one
    static void nextTick() {
        pressed = incoming;
        incoming = 0;
    }

    static int keyBits(Canvas canvas, int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
            return 16 << keyCode - Canvas.KEY_NUM0;
        if (keyCode == Canvas.KEY_STAR)
            return 16384;
        if (keyCode == Canvas.KEY_POUND)
            return 32768;
        if (keyCode == -6)
            return 65536;
        if (keyCode == -7)
            return 131072;
        switch (canvas.getGameAction(keyCode)) {
        case Canvas.UP:
            return 1;
        case Canvas.DOWN:
            return 2;
        case Canvas.LEFT:
            return 4;
        case Canvas.RIGHT:
            return 8;
        case Canvas.FIRE:
            return 262144;
        default:
            return 0;
        }
    }
}

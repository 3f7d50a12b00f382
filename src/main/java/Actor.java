/*
 * Holds the state shared by everything on the stage (Pet is one such actor): the props record, the
 * attrs stats, the animation position in frames and a bit set of flags. changeState switches state
 * in a fixed order. It records the old state, runs onStateExit, stores the new state, restarts
 * stateTicks, applies desiredDir through turn, and starts the animation whose index equals the
 * state number. Position lives in props[8] and props[9], and the hit and attack boxes are derived
 * from it. move checks the map's collision layer before calling setPosition. Drawing and frame
 * timing go through the Painter at Game.painters[props[6]].
 */
import javax.microedition.lcdui.Graphics;

/**
 * Base of everything that walks on the stage. props is the spawn record plus the runtime state:
 * [1] slot, [3] state, [6] sprite id, [7] animation, [8] x, [9] y, [10] walking speed, [11] hp,
 * [12] attack, [13] defence, [14] experience, [15] direction, [16] facing, [17] evasion %,
 * [23..27] the player's starting attrs.
 */
public abstract class Actor {
    public static boolean globalPause;

    public short[] props = new short[28];
    public short[] attrs = new short[34];
    public short[] frames = new short[2];
    public short desiredDir;
    public short facing;
    public int stateTicks;
    public short lastState;
    public short previousState;
    public short requestedState;
    public short destX;
    public short destY;
    public short destDir;
    public short lastX;
    public short lastY;
    public int blockedSteps;
    public int pendingMoves;
    public int spriteFlags;
    public boolean paused;
    public boolean frozen;
    /**
     * Bits 8 and 16 start set, so isActive and canAttack hold until one is cleared or bit 16384 is
     * set.
     */
    private int flags = 8 | 16;

    public abstract boolean tick();

    public abstract boolean takeDamage(Actor attacker, int extra);

    public void changeState(short state) {
        // onStateExit runs while props[3] still holds the outgoing state; previousState and
        // lastState both capture it.
        previousState = props[3];
        onStateExit();
        lastState = props[3];
        props[3] = state;
        stateTicks = 0;
        turn();
        setAnimation(state);
    }

    public void paint(Graphics graphics, int x, int y) {
        if (hasFlag(8192))
            return;
        // A facing of 0 draws mirrored; the status bar sits 50 pixels above the anchor point.
        getPainter().draw(graphics, props[7], frames[0], x, y, props[16] == 0, spriteFlags);
        paintStatus(graphics, x, y - 50);
    }

    public void setAnimation(short anim) {
        props[7] = anim;
        resetFrame();
    }

    public final void resetFrame() {
        frames[0] = 0;
        frames[1] = 0;
    }

    public final boolean isNewFrame() {
        return frames[1] == 0;
    }

    // done when the next step of the animation wraps to its start
    public final boolean isAnimationDone() {
        // Works on a copy so the actor's own frame position is untouched; this is true only on the
        // last tick of the last frame, where the next advance wraps to {0, 0}.
        short[] next = { frames[0], frames[1] };
        getPainter().advanceFrame(props[7], next);
        return next[0] == 0 && next[1] == 0;
    }

    public final boolean isHitFrame() {
        return getPainter().attackLevelAt(props[7], frames[0]) > 0;
    }

    // extra ticks a new frame skips: a speed bonus plays the animations faster
    public int getFrameStep() {
        return attrs[21] > 0 ? 1 : 0;
    }

    public void onNewFrame() {
    }

    public void onStateExit() {
        blockedSteps = 0;
    }

    public final void turn() {
        props[15] = desiredDir;
        facing = facingForDirection(desiredDir);
        props[16] = facing;
    }

    public final void setDirection(short dir) {
        desiredDir = dir;
        turn();
    }

    public final short facingForDirection(short dir) {
        // Directions 0, 4 and 6 move left and give facing 0; 1, 5 and 7 give facing 1; 2 and 3
        // (straight up or down) keep the current facing.
        if (dir == 0 || dir == 4 || dir == 6)
            return 0;
        if (dir == 1 || dir == 5 || dir == 7)
            return 1;
        return facing;
    }

    public final short directionForFacing(short face) {
        return face == 0 ? (short) 0 : (short) 1;
    }

    public final short directionTo(int x, int otherX) {
        return otherX < x ? (short) 0 : (short) 1;
    }

    // a step of 0 walks at the actor's own step; false when the map blocks the way
    public final boolean move(int dir, int dx, int dy) {
        // For example, dir 4 with dx 0 and attrs[1] 5 moves to x-5, y-5; an axis the direction
        // doesn't use is left unchanged whatever its step.
        if (dx == 0)
            dx = attrs[1];
        if (dy == 0)
            dy = attrs[1];
        int x = props[8];
        int y = props[9];
        if (dir == 0 || dir == 4 || dir == 6)
            x -= dx;
        else if (dir == 1 || dir == 5 || dir == 7)
            x += dx;
        if (dir == 2 || dir == 4 || dir == 5)
            y -= dy;
        else if (dir == 3 || dir == 6 || dir == 7)
            y += dy;
        // Only the target point is tested; on a blocked tile the position stays as it was.
        if (Game.map.tileAt((byte) 2, x, y) == 1)
            return false;
        setPosition(x, y);
        return true;
    }

    public int getSpeed() {
        return props[3] == 2 ? props[10] * 2 : props[10];
    }

    public final Painter getPainter() {
        return Game.painters[props[6]];
    }

    // world boxes {left, top, right, bottom}
    public final int[] getHitBox() {
        // The box is 24 wide and 48 tall, with the feet at the bottom centre: at (100, 260) it is
        // {88, 212, 112, 260}.
        return new int[] { props[8] - 12, props[9] - 48, props[8] + 12, props[9] };
    }

    public final int[] getAttackBox() {
        // The box is 56 wide in front of the actor: x-56..x when facing 0, x..x+56 otherwise.
        int x = props[16] == 0 ? props[8] - 56 : props[8];
        return new int[] { x, props[9] - 48, x + 56, props[9] };
    }

    public final boolean inRange(Actor other) {
        int dy = other.props[9] - props[9];
        // Same lane when the vertical gap is under 16 pixels; horizontal distance is not checked.
        return dy > -16 && dy < 16;
    }

    public final boolean isActive() {
        return hasFlag(8) && !hasFlag(16384);
    }

    public boolean canAttack() {
        return hasFlag(16) && !hasFlag(16384);
    }

    public final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public final void setFlag(int flag) {
        flags |= flag;
    }

    public final void clearFlag(int flag) {
        flags &= ~flag;
    }

    public final void clampStats() {
        if (attrs[2] > attrs[3])
            attrs[2] = attrs[3];
        if (attrs[4] > attrs[5])
            attrs[4] = attrs[5];
        if (attrs[4] < 0)
            attrs[4] = 0;
    }

    public final void adjustMp(int amount) {
        attrs[4] += amount;
        clampStats();
    }

    // four bits of spriteFlags a part; Painter.draw shows the worn looks
    public final void setAppearance(int part, int variant, int unused) {
        // Part n uses bits 4n..4n+3. For part 2, variant 5, bits 8..11 are cleared and then set to
        // 5 << 8 = 1280.
        spriteFlags = spriteFlags & ~(15 << (part << 2)) | (variant & 15) << (part << 2);
    }

    public final void paintStatus(Graphics graphics, int x, int y) {
        // A max hp of 0 or less draws nothing, which also keeps the division below from dividing
        // by zero.
        if (attrs[3] <= 0)
            return;
        graphics.setColor(0);
        graphics.fillRect(x - 16, y, 32, 4);
        graphics.setColor(16711680);
        // The width scales to 30 pixels: 45 of 60 hp gives 22, and negative hp gives 0.
        graphics.fillRect(x - 15, y + 1, Math.max(0, attrs[2]) * 30 / attrs[3], 2);
    }

    public byte[][] getExtraData() {
        return null;
    }

    public final void setPosition(int x, int y) {
        props[8] = (short) x;
        props[9] = (short) y;
        lastX = props[8];
        lastY = props[9];
    }
}

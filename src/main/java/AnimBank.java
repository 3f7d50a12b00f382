import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The animation table of one sprite: per animation its frames, each 9 shorts: x, y, w, h (the region
 * of the sprite's image), anchor x, anchor y (in the region), ticks, damage type, attack level (0: no hit).
 */
public final class AnimBank {
    private short[][][] anims;

    AnimBank(short[][][] anims) {
        this.anims = anims;
    }

    public void release() {
        anims = null;
    }

    void drawFrame(Graphics graphics, Image image, int anim, int frame, int x, int y, boolean flip) {
        short[] f = anims[anim][frame];
        graphics.drawRegion(image, f[0], f[1], f[2], f[3], flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                flip ? x - f[2] + f[4] : x - f[4], y - f[5], Graphics.TOP | Graphics.LEFT);
    }

    // state {frame, tick in frame}: one tick on, wrapping to {0, 0} after the last frame
    void advance(int anim, short[] state) {
        if (++state[1] >= anims[anim][state[0]][6]) {
            state[1] = 0;
            if (++state[0] >= anims[anim].length)
                state[0] = 0;
        }
    }

    int valueAt(int anim, int frame, int column) {
        return anims[anim][frame][column];
    }
}

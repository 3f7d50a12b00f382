/*
 * Draws one UI sprite, unmirrored, at its screen position. Its animation is looked up in
 * ImageBank.activeAnims by the bank's id, so that slot must be loaded before update or paint is
 * called.
 */
import javax.microedition.lcdui.Graphics;

/** A UI sprite at a screen position; its animations are ImageBank.activeAnims[its bank]. */
public final class SpriteLabel {
    public int currentAnimation;
    public int frame;
    public int frameTick;
    private ImageBank bank;
    private int x;
    private int y;

    public SpriteLabel(ImageBank bank, int anim, int x, int y) {
        this.bank = bank;
        this.currentAnimation = anim;
        this.x = x;
        this.y = y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setAnimation(int anim) {
        currentAnimation = anim;
        frame = 0;
        frameTick = 0;
    }

    public void update() {
        // AnimBank.advance works on a {frame, tick} short pair, so the ints are packed into one
        // and written back afterwards.
        short[] state = { (short) frame, (short) frameTick };
        ImageBank.activeAnims[bank.id].advance(currentAnimation, state);
        frame = state[0];
        frameTick = state[1];
    }

    public void paint(Graphics graphics) {
        ImageBank.activeAnims[bank.id].drawFrame(graphics, bank.image, currentAnimation, frame, x, y, false);
    }
}

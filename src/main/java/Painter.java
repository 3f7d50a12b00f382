import javax.microedition.lcdui.Graphics;

/** A sprite: its placeholder image and its animation table. */
public final class Painter {
    private ImageBank bank;
    private AnimBank anims;

    public Painter(ImageBank bank, AnimBank anims) {
        this.bank = bank;
        this.anims = anims;
    }

    // flags: four bits a part, the worn look's variant; each shows as a placeholder mark
    public void draw(Graphics graphics, int anim, int frame, int x, int y, boolean flip, int flags) {
        drawFrame(graphics, anim, frame, x, y, flip);
        for (int part = 0; part < 4; part++) {
            int variant = flags >> (part << 2) & 15;
            if (variant != 0) {
                graphics.setColor(variant * 3150864);
                graphics.fillRect(x - 12 + part * 6, y - 56, 5, 5);
            }
        }
    }

    public void drawFrame(Graphics graphics, int anim, int frame, int x, int y, boolean flip) {
        anims.drawFrame(graphics, bank.image, anim, frame, x, y, flip);
    }

    public void advanceFrame(int anim, short[] frames) {
        anims.advance(anim, frames);
    }

    public int damageTypeAt(int anim, int frame) {
        return anims.valueAt(anim, frame, 7);
    }

    public int attackLevelAt(int anim, int frame) {
        return anims.valueAt(anim, frame, 8);
    }
}

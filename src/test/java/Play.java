import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;

/** Starts the game in the phone as a player would, then stops its loop so that a test steps it a tick at a time. */
public abstract class Play {
    /**
     * These are the key bits Input uses, not key codes.
     */
    static final int UP = 1, RIGHT = 8, NUM1 = 32, NUM3 = 128, FIRE = 262144;
    static Game game;
    static Player player;

    @Before
    public void startGame() throws Exception {
        // Resetting screenState means the wait below sees the new game reach screen 4, not the
        // previous test's value.
        Game.screenState = 0;
        Phone.start("CMIDlet", "game.jad");
        while (Game.screenState != 4)
            Thread.sleep(10);
        CMIDlet.instance.pauseApp();
        // 150 ms spans three 50 ms frames, so the loop's last frame finishes before the test steps
        // update() itself.
        Thread.sleep(150);
        game = (Game) Phone.current();
        player = Game.player;
        player.changeState((short) 0);
        // -1 has every bit set and releases every key.
        Input.release(-1);
        Game.notices.removeAllElements();
        Actor.globalPause = false;
        for (int i = 0; i < Effects.slots.length; i++)
            Effects.slots[i] = null;
    }

    @AfterClass
    public static void stopPhone() {
        Phone.reset();
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++)
            game.update();
    }

    static void hold(int key, int ticks) {
        Input.press(key);
        tick(ticks);
        Input.release(key);
    }

    // the first minion, alone on the stage, in the player's reach, still, never evading; the player never crits
    static Minion foe() {
        Minion foe = (Minion) Game.actors[1];
        for (int i = 2; i < 5; i++)
            Game.actors[i] = null;
        Game.enemyCount = 1;
        foe.setPosition(100, 260);
        foe.groundY = 260;
        foe.frozen = true;
        foe.attrs[13] = 0;
        player.attrs[8] = 0;
        return foe;
    }

    // one hit of the player on the foe, from the attack key to the hit frame: the damage
    static int hit(Minion foe) {
        // At 30000 hp a hit never kills. Flag 16 is set again because a kill clears it.
        foe.attrs[2] = 30000;
        foe.setFlag(16);
        hold(FIRE, 1);
        // 1 + 6 ticks reach the hit frame.
        tick(6);
        return 30000 - foe.attrs[2];
    }

    static boolean hasNotice(String text) {
        for (int i = 0; i < Game.notices.size(); i++) {
            if (((Notice) Game.notices.elementAt(i)).text.equals(text))
                return true;
        }
        return false;
    }

    static Image paint() {
        Image image = Image.createImage(240, 320);
        game.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte.
        return rgb[0] & 0xffffff;
    }
}

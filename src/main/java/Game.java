/*
 * Runs the game on its own thread: each pass calls update(), repaints synchronously, then sleeps
 * out the rest of frameTime. The first update() loads the sprites, images and stage before setting
 * started, so paint() draws nothing until then. update() reads the tick's keys, ticks the actors
 * in slot order and eases the camera. paint() draws the stage, triggers, depth-sorted actors,
 * effects, notices and HUD. The public statics are shared state that other classes read and write.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas and its loop, one tick every frameTime ms. Screens: 4 playing, 5 game over,
 * 8 a screen on which rage opens no menu, 17 a menu (GameMenu).
 */
public final class Game extends Canvas implements Runnable {
    /**
     * Loop period in ms; shake() also divides by it, so 500 ms of shake lasts 10 ticks.
     */
    public static final int frameTime = 50;

    public static Player player;
    public static Player[] players = new Player[1];
    /**
     * A null slot is free, and allocActorSlot() hands out the first null. remove() clears
     * actors[actor.props[1]], so an actor's props[1] must hold its own slot.
     */
    public static Actor[] actors = new Actor[16];
    /**
     * The first enemyCount entries are enemy slot indexes. remove() fills a gap with the last
     * entry, so their order is not kept.
     */
    public static int[] enemyIds = new int[16];
    public static int enemyCount;
    public static int[] objectIds = new int[16];
    public static int objectCount;
    /**
     * Notice objects. paint() draws the newest at y 150 and each older one 18 px higher, and drops
     * any whose draw returns true.
     */
    public static Vector notices = new Vector();
    public static Sound sound = new Sound();
    public static Stage map;
    public static int cameraX;
    public static int cameraY;
    public static byte screenState;
    public static int walkMode;
    public static boolean specialEnabled;
    // [6] the pet out (-1 none), [44] != 0 lets a hit kill the player
    public static short[] switches = new short[64];
    public static boolean playerHurt;
    public static String message;
    public static boolean messagePending;
    public static boolean showExitConfirm;
    public static int layoutAttribute;
    public static byte playerSpriteId;
    public static Painter[] painters = new Painter[76];
    public static short effectSheet = 4;
    public static Image comboGauge;
    public static Image backgroundImage;

    // the sprites of /bin/sprites.bin the game uses: player, minion, boss, pet, effects, items, panels
    private static final int[] spriteIds = { 0, 1, 2, 3, 4, 5, 68, 75 };
    private static final int itemSprite = 5;
    private static Actor followTarget;
    private static int followSpeed;
    private static int shakeStrength;
    private static int shakeTicks;
    /**
     * run() loops only while this holds its own thread. pause() ends the loop after the current
     * pass, and resume() starts a thread only when none is set.
     */
    private Thread thread;
    private boolean started;

    public Game() {
        setFullScreenMode(true);
    }

    void resume() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    void pause() {
        thread = null;
    }

    /**
     * Sleeps at least 1 ms: a 30 ms pass sleeps 20, and a 70 ms pass sleeps 1 rather than a
     * negative time.
     */
    public void run() {
        while (thread == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            long left = frameTime - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 0 ? left : 1);
            }
            catch (InterruptedException e) {
            }
        }
    }

    private void start() {
        new StartScreen();
        new UiFormManager();
        ImageBank[] banks = new ImageBank[painters.length];
        AnimBank[] anims = new AnimBank[painters.length];
        ImageBank.load("/bin/sprites.bin", spriteIds, banks, anims);
        for (int i = 0; i < spriteIds.length; i++)
            painters[spriteIds[i]] = new Painter(banks[spriteIds[i]], anims[spriteIds[i]]);
        try {
            comboGauge = Image.createImage("/bin/combo.png");
            backgroundImage = Image.createImage("/bin/background.png");
        }
        catch (IOException e) {
            // A missing image is only printed: the field stays null and loading goes on.
            e.printStackTrace();
        }
        map = new Stage();
        map.start();
        setScreen((byte) 4);
        started = true;
    }

    void update() {
        if (!started)
            start();
        // Must run first, since it moves the keys pressed since the last tick into this tick's
        // state.
        Input.nextTick();
        if (messagePending) {
            notices.addElement(new Notice(13, message));
            messagePending = false;
        }
        // Off the playing screen, or while the exit prompt shows, the actors, camera and shake all
        // stand still.
        if (screenState != 4 || showExitConfirm)
            return;
        if (!Actor.globalPause) {
            for (int i = 0; i < actors.length; i++) {
                Actor actor = actors[i];
                if (actor == null || actor.paused || actor.frozen)
                    continue;
                actor.tick();
                // A tick may free its own slot (a dying Minion calls Game.remove), so the
                // animation advances only if the slot still holds the same actor.
                if (actors[i] == actor)
                    actor.getPainter().advanceFrame(actor.props[7], actor.frames);
            }
        }
        if (followTarget != null) {
            // Aims to put the target 120 px from the left and 160 px from the top, moving at most
            // followSpeed per tick. With cameraX 0, target x 600 and speed 8, the step is 8.
            setCamera(cameraX + Math.max(-followSpeed, Math.min(followSpeed, followTarget.props[8] - 120 - cameraX)),
                    cameraY + Math.max(-followSpeed, Math.min(followSpeed, followTarget.props[9] - 160 - cameraY)));
        }
        if (shakeTicks > 0)
            shakeTicks--;
    }

    protected void paint(Graphics graphics) {
        if (!started)
            return;
        if (screenState == 5) {
            Player.drawScrollingBackground(graphics, 0);
            TextRenderer.drawString(graphics, "游戏结束", 120, 160, 3, 16777215);
        }
        else {
            // Alternates +strength on even remaining ticks and -strength on odd ones. The shift is
            // undone before the notices and HUD, so those stay still.
            int shakeX = shakeTicks == 0 ? 0 : (shakeTicks & 1) == 0 ? shakeStrength : -shakeStrength;
            graphics.translate(shakeX, 0);
            map.paint(graphics);
            for (int i = 0; i < Pet.triggers.size(); i++) {
                Trigger trigger = (Trigger) Pet.triggers.elementAt(i);
                painters[itemSprite].drawFrame(graphics, trigger instanceof Bounty ? 1 : 0, 0, trigger.x - cameraX,
                        trigger.y - cameraY, false);
            }
            // the actors from the back to the front
            Actor[] order = new Actor[actors.length];
            int count = 0;
            for (int i = 0; i < actors.length; i++) {
                if (actors[i] == null)
                    continue;
                int j = count++;
                // Insertion sort by props[9]. The strict > keeps equal ones in slot order, so a
                // larger y is drawn later, on top.
                for (; j > 0 && order[j - 1].props[9] > actors[i].props[9]; j--)
                    order[j] = order[j - 1];
                order[j] = actors[i];
            }
            for (int i = 0; i < count; i++)
                order[i].paint(graphics, order[i].props[8] - cameraX, order[i].props[9] - cameraY);
            Effects.paint(graphics);
            graphics.translate(-shakeX, 0);
            // Walks backwards so a removal skips nothing. The row offset uses the current size, so
            // after a removal the older notices close the gap in the same frame.
            for (int i = notices.size() - 1; i >= 0; i--) {
                if (((Notice) notices.elementAt(i)).draw(graphics, 150 - (notices.size() - 1 - i) * 18))
                    notices.removeElementAt(i);
            }
            Hud.paint(graphics);
            if (screenState == 17)
                GameMenu.paint(graphics);
        }
        StartScreen.drawExitConfirm(graphics);
    }

    protected void keyPressed(int keyCode) {
        int bits = Input.keyBits(this, keyCode);
        // While the prompt shows, left soft stops the loop and exits the MIDlet, right soft
        // dismisses the prompt, and any other key is swallowed.
        if (showExitConfirm) {
            if (bits == 65536) {
                showExitConfirm = false;
                pause();
                CMIDlet.instance.notifyDestroyed();
            }
            else if (bits == 131072) {
                showExitConfirm = false;
            }
            return;
        }
        if ((bits & (65536 | 131072)) != 0) {
            showExitConfirm = true;
            return;
        }
        // Any key closes the menu and is not passed on as input.
        if (screenState == 17) {
            GameMenu.close();
            return;
        }
        Input.press(bits);
    }

    protected void keyReleased(int keyCode) {
        // Release is not blocked by the prompt, so a key held when the prompt opened is still
        // cleared.
        Input.release(Input.keyBits(this, keyCode));
    }

    public static void setScreen(byte screen) {
        screenState = screen;
    }

    public static void setCamera(int x, int y) {
        // x stays within 0..720. y's upper bound is 320 - 320, so cameraY is always 0.
        cameraX = Math.max(0, Math.min(960 - 240, x));
        cameraY = Math.max(0, Math.min(320 - 320, y));
    }

    public static void follow(Actor actor, int speed) {
        followTarget = actor;
        followSpeed = speed;
    }

    public static void shake(int strength, int ms) {
        shakeStrength = strength;
        // Rounds down: 120 ms gives 2 ticks, and anything under 50 ms gives none.
        shakeTicks = ms / frameTime;
    }

    public static int allocActorSlot() {
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] == null)
                return i;
        }
        return -1;
    }

    // a defeated enemy leaves the stage
    static void remove(Actor actor) {
        for (int i = 0; i < enemyCount; i++) {
            if (actors[enemyIds[i]] == actor)
                enemyIds[i] = enemyIds[--enemyCount];
        }
        actors[actor.props[1]] = null;
    }

    public static void drawBackground(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }
}

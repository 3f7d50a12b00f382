/*
 * Checks the start screen, the exit question, UI form drawing, text layout and the HUD. It drives
 * keys through Phone and reads single pixels from 240 by 320 images painted off screen. Each test
 * begins from Play's fresh start. The @After hook clears the exit question so that a test ending
 * with it open does not stall the next one.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.util.ExtendedRecordListener;

public class ScreenTest extends Play {
    /**
     * 72 characters: wide enough to wrap over at least five lines in a 40-pixel-wide rect.
     */
    static final String LONG = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    @After // static: a test that leaves the question open would freeze the next start
    public void closeTheExitQuestion() {
        Game.showExitConfirm = false;
    }

    @Test
    public void theStartScreenTakesTheUrlOfTheJadAndLoadsMoreGame() {
        // The url is one of the JAD properties Phone passes at start. loadMoreGame is only
        // required to return without throwing.
        assertEquals("http://localhost:8080/more", StartScreen.url);
        StartScreen.loadMoreGame();
    }

    @Test
    public void anActiveRecordIsReadAtTheStartAndStaysAsItWas() throws Exception {
        // The store is written before a second startGame so that the game finds it at start. The
        // listener is attached afterwards, so it logs only what the StartScreen constructor does.
        RecordStore rs = RecordStore.openRecordStore("ACTIVE", true);
        rs.addRecord(new byte[] { 1, 7 }, 0, 2);
        rs.closeRecordStore();
        startGame();
        StringBuffer log = new StringBuffer();
        MIDletBridge.getRecordStoreManager().setRecordListener(new ExtendedRecordListener() {
            public void recordEvent(int type, long t, RecordStore s, int id) { log.append(type); }
            public void recordStoreEvent(int type, long t, String name) { log.append(type); }
            public void recordAdded(RecordStore s, int id) {}
            public void recordChanged(RecordStore s, int id) {}
            public void recordDeleted(RecordStore s, int id) {}
        });
        new StartScreen();
        assertEquals("829", log.toString()); // open, read, close
        // The store still holds its single two-byte record unchanged. Deleting it keeps later
        // starts from finding it.
        rs = RecordStore.openRecordStore("ACTIVE", false);
        assertEquals(1, rs.getNumRecords());
        assertArrayEquals(new byte[] { 1, 7 }, rs.getRecord(1));
        rs.closeRecordStore();
        RecordStore.deleteRecordStore("ACTIVE");
    }

    @Test
    public void aSoftKeyAsksToExitNoGoesOnAndYesEndsTheMidlet() throws Exception {
        // -6 opens the question and paints (120, 250) black. -7 answers no, and holding RIGHT for
        // 10 ticks moves props[8] again. With no question showing, -7 opens it.
        Phone.key(-6);
        assertTrue(Game.showExitConfirm);
        assertEquals(0, pixel(paint(), 120, 250));
        Phone.key(-7);
        assertFalse(Game.showExitConfirm);
        int x = player.props[8];
        hold(RIGHT, 10);
        assertTrue(player.props[8] > x);
        Phone.key(-7);
        assertTrue(Game.showExitConfirm);
        CMIDlet midlet = CMIDlet.instance;
        Phone.display().keyPressed(-6); // no flush: the display goes
        // Polls up to 200 times at 10 ms for the emulator to replace the MIDlet. Reflection on
        // MIDlet's private destroyed flag then confirms destroyApp ran, the context is gone and
        // the launcher is current.
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
            Thread.sleep(10);
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(midlet));
        assertNull(MIDletBridge.getMIDletContext(midlet));
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof org.microemu.app.launcher.Launcher);
    }

    @Test
    public void whileTheExitQuestionShowsThePlayStandsStill() {
        // Key -7 opens the question, and 10 ticks of RIGHT then leave props[8] unchanged.
        Phone.key(-7);
        int x = player.props[8];
        hold(RIGHT, 10);
        assertEquals(x, player.props[8]);
    }

    @Test
    public void uiFormsAreReadAndDrawTheCursorAndThePortraitAgainAfterAReload() {
        // layoutData holds one array per form: form 0 has 4 entries, form 17 none and form 18
        // three. getRect(0, 0) is form 0's first rect.
        assertEquals(4, UiFormManager.layoutData[0].length);
        assertEquals(0, UiFormManager.layoutData[17].length);
        assertEquals(3, UiFormManager.layoutData[18].length);
        assertArrayEquals(new short[] { 40, 4, 100, 12 }, UiFormManager.getRect(0, 0));
        // The second round runs after releaseResources and reload, so the reload must bring back
        // the same pixels at (120, 210) and (20, 19). Clearing valueCache makes drawValue cache
        // entry "1" again as two numbers joined by '|'.
        for (int round = 0; round < 2; round++) {
            Image image = Image.createImage(240, 320);
            UiFormManager.drawAt(image.getGraphics(), 18, 2);
            assertEquals(0xffff00, pixel(image, 120, 210));
            UiFormManager.valueCache.clear();
            UiFormManager.drawValue(image.getGraphics(), 0, 3, false);
            assertEquals(0x3060ff, pixel(image, 20, 19));
            assertTrue(((String) UiFormManager.valueCache.get("1")).matches("\\d+\\|\\d+"));
            UiFormManager.releaseResources();
            UiFormManager.reload();
        }
    }

    // the text row of form 18 drawn on a fresh image
    static int[] row(String text) {
        Image image = Image.createImage(240, 320);
        UiFormManager.drawScrollingText(image.getGraphics(), text, 18, 1, 20, 0, 0, 0);
        int[] rgb = new int[180 * 40];
        // Copies only the 180 by 40 block whose top left is (30, 120), so two draws compare pixel
        // for pixel.
        image.getRGB(rgb, 0, 180, 30, 120, 180, 40);
        return rgb;
    }

    static boolean scrolls(String text) throws Exception {
        // Draws once, waits 1.6 s past the scroll delay, then draws twice and compares the first
        // image with the last; the middle image is ignored.
        int[] before = row(text);
        Thread.sleep(1600);
        row(text);
        return !Arrays.equals(before, row(text));
    }

    @Test
    public void textWrapsInItsRectAndATallTextScrollsUpAfterADelay() throws Exception {
        Graphics g = Image.createImage(240, 320).getGraphics();
        int line = g.getFont().getHeight();
        // drawScrolled returns the height used: at least five font lines for LONG in a 40-wide
        // rect, and exactly one line for "ABC" in a 240-wide rect.
        assertTrue(TextLayout.drawScrolled(g, LONG, 0, 0, 0, 40, 300, 20, 0, -1) >= 5 * line);
        assertEquals(line, TextLayout.drawScrolled(g, "ABC", 0, 0, 0, 240, 300, 20, 0, -1));
        assertTrue(scrolls(LONG + LONG));
    }

    @Test
    public void aTextThatFitsDoesNotScroll() throws Exception {
        assertFalse(scrolls("ABC"));
    }

    @Test
    public void theHudDrawsTheHpBarOfFormZero() {
        Image image = paint();
        // At full attrs[2] row 8 is red at both x 42 and x 130. At a quarter of attrs[3] only x 42
        // stays red as the bar shortens.
        assertEquals(0xff0000, pixel(image, 42, 8));
        assertEquals(0xff0000, pixel(image, 130, 8));
        player.attrs[2] = (short) (player.attrs[3] / 4);
        image = paint();
        assertEquals(0xff0000, pixel(image, 42, 8));
        assertNotEquals(0xff0000, pixel(image, 130, 8));
    }

    @Test
    public void fullRageShowsTheMenuUntilAKey() {
        // 100 rage switches to screen 17, which shows yellow at (120, 210); key 53 returns to
        // screen 4.
        player.addRage(100);
        assertEquals(17, Game.screenState);
        assertEquals(0xffff00, pixel(paint(), 120, 210));
        Phone.key(53);
        assertEquals(4, Game.screenState);
    }
}

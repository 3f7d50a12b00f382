/*
 * Puts the single Game on the display. The first startApp creates it and every start resumes it,
 * while pauseApp and destroyApp both pause it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class CMIDlet extends MIDlet {
    public static CMIDlet instance;
    private Game game;

    protected void startApp() {
        instance = this;
        if (game == null)
            game = new Game();
        Display.getDisplay(this).setCurrent(game);
        game.resume();
    }

    protected void pauseApp() {
        game.pause();
    }

    protected void destroyApp(boolean unconditional) {
        game.pause();
    }
}

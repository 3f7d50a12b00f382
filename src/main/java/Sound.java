import javax.microedition.media.Manager;

/** Sound effects as MIDP tones. */
public final class Sound {
    public void play(int id, int times) {
        try {
            Manager.playTone(60 + id, 60 * times, 40);
        }
        catch (Exception e) {
        }
    }
}

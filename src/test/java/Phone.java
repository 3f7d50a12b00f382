import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.device.j2se.J2SEDevice;

/** Runs MicroEmulator 2.0.4 in-process and headless, like
 *  Main --usesystemclassloader --device .../large/device.xml MIDLET --propertiesjad JAD. */
public final class Phone {
    /** Record stores live here (one temp folder per JVM; reset() empties it), never in ~/.microemulator. */
    public static final File RMS = tempDir();

    /** Stops any running MIDlet, then starts midletClass with the JAD's properties; startApp has run on return. */
    public static MIDlet start(String midletClass, String jad) {
        stop();
        new Headless(); // builds a Common with Headless's no-UI EmulatorContext
        Common common = (Common) MIDletBridge.getMicroEmulator();
        // Record stores go to the RMS folder, so runs don't share data with a real emulator setup.
        common.setRecordStoreManager(new FileRecordStoreManager() {
            protected File getSuiteFolder() { return RMS; }
        });
        common.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader",
                "--device", "org/microemu/device/large/device.xml",
                midletClass, "--propertiesjad", new File(jad).getAbsolutePath())), null, J2SEDevice.class);
        common.initMIDlet(true);
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // A wrong or absent MIDlet means startup failed, and the error is thrown here.
        if (m == null || !m.getClass().getName().equals(midletClass))
            throw new IllegalStateException("MIDlet did not start (see log above): " + midletClass);
        flush();
        return m;
    }

    /** destroyApp(true), stops the MIDlet's event thread; safe to call when nothing runs. */
    public static void stop() {
        // dispose() runs only when an emulator and a MIDlet exist. clear() always runs, so the
        // next start begins empty.
        if (MIDletBridge.getMicroEmulator() != null && MIDletBridge.getMIDletAccess() != null) Common.dispose();
        MIDletBridge.clear();
    }

    /** Like stop(), and deletes all record stores. */
    public static void reset() {
        stop();
        for (File f : RMS.listFiles()) f.delete();
    }

    static DisplayAccess display() { return MIDletBridge.getMIDletAccess().getDisplayAccess(); }

    /** The Displayable shown now (after the events queued so far have run). */
    public static Displayable current() { flush(); return display().getCurrent(); }

    /** Presses and releases a key through the event thread, as the emulator does, and waits for it. */
    public static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        flush();
    }

    /** Waits until the event thread has handled the events queued so far and those they queued (e.g. repaints). */
    public static void flush() {
        // Round one waits for the events queued so far. Round two waits for those they queued.
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            display().getDisplay().callSerially(done::countDown);
            try {
                // The 5 s limit turns a hung event thread into a failure rather than a hung test.
                if (!done.await(5, TimeUnit.SECONDS)) throw new IllegalStateException("event thread stuck");
            } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
    }

    private static File tempDir() {
        // The checked exception is wrapped so the directory can initialise a static final.
        try { return Files.createTempDirectory("phone-rms").toFile(); } catch (Exception e) { throw new IllegalStateException(e); }
    }
}

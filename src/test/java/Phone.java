import java.util.concurrent.CountDownLatch;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per test JVM in MicroEmulator with no display, and presses its keys.
 */
final class Phone {
    private static DisplayAccess display;

    static DisplayAccess start() throws InterruptedException {
        if (display == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "KimPossibleMIDlet"});
            display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            settle();
        }
        return display;
    }

    static KimPossibleCanvas canvas() throws InterruptedException {
        return (KimPossibleCanvas) start().getCurrent();
    }

    static void press(int keyCode) throws InterruptedException {
        start().keyPressed(keyCode);
        settle();
    }

    /** Waits until the events put on the display's queue so far have run. */
    private static void settle() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(done::countDown);
        done.await();
    }
}

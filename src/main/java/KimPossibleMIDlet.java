/*
 * Sets a new KimPossibleCanvas as the current screen on every start; pausing and destroying do
 * nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game by showing its canvas.
 */
public final class KimPossibleMIDlet extends MIDlet {
    public final void startApp() {
        Display.getDisplay(this).setCurrent(new KimPossibleCanvas());
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }
}

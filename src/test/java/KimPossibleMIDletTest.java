/*
 * Starts the game headless, checks its canvas is the current screen, then presses 9 twice to see
 * the static sound flag turn off and back on.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class KimPossibleMIDletTest {
    @Test
    public void startShowsTheCanvasAndHandsItTheKeys() throws Exception {
        assertTrue(Phone.start().getCurrent() instanceof KimPossibleCanvas);
        Phone.press(Canvas.KEY_NUM9);
        assertFalse(SoundPlayer.enabled);
        Phone.press(Canvas.KEY_NUM9);
        assertTrue(SoundPlayer.enabled);
    }
}

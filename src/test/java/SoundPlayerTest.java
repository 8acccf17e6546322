/*
 * Tests the sound player against its shipped table and a hand-built one: how the table is parsed
 * and shared between ids, which ids keep playing or get replaced, and how the end of a sound is
 * recorded. The player's state is static and outlives each test, so every test starts from a
 * stopped player and a freshly loaded table. A reflection helper reads the private player, and a
 * polling helper waits for changes that arrive after a call returns.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class SoundPlayerTest {
    private final SoundPlayer soundPlayer = new SoundPlayer(null, 1);

    @Before
    public void loadTheShippedTable() {
        // Stops any player left by an earlier test and drops the table before loading it again.
        SoundPlayer.stopPlayer();
        SoundPlayer.sounds = null;
        soundPlayer.load(0, 0, 0, 0);
        soundPlayer.setEnabled(true);
        // Also static, so it is cleared to keep an end from an earlier test from satisfying a
        // later wait.
        SoundPlayer.finished = false;
    }

    private static Player player() throws Exception {
        Field field = SoundPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        return (Player) field.get(null);
    }

    /**
     * Polls every 50 ms at most 100 times, about 5 s, and returns the condition's last value, so
     * false means the wait timed out.
     */
    private static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void loadReadsTheShippedTableOnce() {
        Object[] sounds = SoundPlayer.sounds;
        // Several ids share one entry: 0 and 7 the same byte array, 1 and 4 another, and 2 and 3
        // the same short array.
        assertSame(sounds[0], sounds[7]);
        assertSame(sounds[1], sounds[4]);
        assertNotSame(sounds[0], sounds[1]);
        assertEquals(0, ((byte[]) sounds[0])[((byte[]) sounds[0]).length - 1]);
        assertArrayEquals(new short[] {72, 200, 50}, (short[]) sounds[2]);
        assertSame(sounds[2], sounds[3]);
        // With a table already in place, a second load keeps the same array.
        soundPlayer.load(0, 0, 0, 0);
        assertSame(sounds, SoundPlayer.sounds);
    }

    @Test
    public void anUnknownBlockTypeEndsParsingAndKeepsWhatCameBefore() throws Exception {
        byte[] table = {
            0, 2,
            5, 60, 0, 100, 40, 0, 1, 6, 0, 0,
            9, 0, 1, 7, 0, 0
        };
        // The test expects the first block to fill id 6, whose first value is 60, and the unknown
        // second block to stop parsing, so id 7 and id 0 stay null.
        SoundPlayer.parseSounds(new DataInputStream(new ByteArrayInputStream(table)));
        assertEquals(60, ((short[]) SoundPlayer.sounds[6])[0]);
        assertNull(SoundPlayer.sounds[7]);
        assertNull(SoundPlayer.sounds[0]);
    }

    @Test
    public void aSampledSoundStartsAndIdsZeroOneAndFourAreNotRestarted() throws Exception {
        // For ids 0, 1 and 4, asking again while the sound plays keeps the same started player.
        for (int id : new int[] {0, 1, 4}) {
            SoundPlayer.playSoundById(id);
            assertEquals(id, SoundPlayer.currentSound);
            Player playing = player();
            assertEquals(Player.STARTED, playing.getState());
            SoundPlayer.playSoundById(id);
            assertSame(playing, player());
            assertEquals(Player.STARTED, playing.getState());
        }
    }

    @Test
    public void anyOtherIdCutsThePlayingSoundOff() throws Exception {
        // For id 5 each request builds a new player and closes the old one; id 2 then closes it
        // too and leaves currentSound at -1, meaning nothing plays.
        SoundPlayer.playSoundById(5);
        Player first = player();
        SoundPlayer.playSoundById(5);
        Player second = player();
        assertNotSame(first, second);
        assertEquals(Player.CLOSED, first.getState());
        assertEquals(5, SoundPlayer.currentSound);
        SoundPlayer.playSoundById(2);
        assertEquals(Player.CLOSED, second.getState());
        assertEquals(-1, SoundPlayer.currentSound);
    }

    @Test
    public void askingForAMissingOneOrFourStopsThePlayingSound() throws Exception {
        // With a one-entry table, ids 1 and 4 have no entry, yet asking for them still closes what
        // id 0 was playing.
        SoundPlayer.sounds = new Object[] {SoundPlayer.sounds[0]};
        for (int id : new int[] {1, 4}) {
            SoundPlayer.playSoundById(0);
            Player playing = player();
            SoundPlayer.playSoundById(id);
            assertEquals(Player.CLOSED, playing.getState());
            assertEquals(-1, SoundPlayer.currentSound);
        }
    }

    @Test
    public void theEndOfIdsZeroOneAndFourKeepsTheSlotAndOthersFreeIt() throws Exception {
        SoundPlayer.playSoundById(1);
        // When id 1 ends, finished is set and currentSound stays 1.
        assertTrue(eventually(() -> SoundPlayer.finished));
        assertEquals(1, SoundPlayer.currentSound);
        Player ended = player();
        // Cleared by hand so the last check shows that id 6 ending sets currentSound back to -1
        // without setting finished.
        SoundPlayer.finished = false;
        SoundPlayer.playSoundById(6);
        assertEquals(Player.CLOSED, ended.getState());
        assertEquals(6, SoundPlayer.currentSound);
        assertTrue(eventually(() -> SoundPlayer.currentSound == -1));
        assertFalse(SoundPlayer.finished);
    }

    @Test
    public void theCanvasKeysPlayStopAndSilenceSounds() throws Exception {
        // Keys go through the running canvas: 1 plays id 1, star stops it, 9 disables sound so 1
        // plays nothing, and the last 9 leaves sound enabled again.
        Phone.start();
        Phone.press(Canvas.KEY_NUM1);
        assertEquals(1, SoundPlayer.currentSound);
        Phone.press(Canvas.KEY_STAR);
        assertEquals(-1, SoundPlayer.currentSound);
        Phone.press(Canvas.KEY_NUM9);
        Phone.press(Canvas.KEY_NUM1);
        assertEquals(-1, SoundPlayer.currentSound);
        Phone.press(Canvas.KEY_NUM9);
    }
}

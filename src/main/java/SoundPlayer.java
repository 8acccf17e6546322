/*
 * Plays the game's sounds through the MIDP media API, with at most one sampled sound playing at a
 * time. load reads the "/snd" resource once into the static sounds table, where each slot holds
 * either a byte array of encoded audio or a short triple for a tone. playSound and playSoundById
 * look up an id, keep or replace the current Player, and start a new one. All state is static and
 * shared with playerUpdate, which runs on the player's event thread, so the play, stop and
 * listener paths all take the class lock. The constructor must run before sampled sounds play,
 * because it sets the listener instance each new player is given.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
    /**
     * Checked only by playSoundById; while false, play requests return at once, but stop and a
     * player already running are unaffected.
     */
    public static boolean enabled;

    /**
     * Set true by playerUpdate when id 0, 1 or 4 reaches the end of its media; nothing in this
     * class clears it.
     */
    public static boolean finished;

    private static SoundPlayer instance;

    /**
     * Indexed by sound id and given eight slots by parseSounds; several ids may share one object,
     * and unnamed slots stay null.
     */
    public static Object[] sounds;
    /**
     * Indexed by the last byte of each sampled sound to build the "audio/..." content type passed
     * to Manager.createPlayer.
     */
    private static final String[] mimeSubtypes = {
        "midi",  "x-wav",  "mpeg",   "basic",  "x-tone-seq",
        "x-mid", "x-smaf", "amr", "amr-wb"
    };
    /**
     * The single live sampled-sound player, paired with currentSound; tones sent to
     * Manager.playTone never set it.
     */
    private static Player player;
    /**
     * Id of the sound that owns player, or -1 when there is none; stopPlayer and the end-of-media
     * handler reset it.
     */
    public static int currentSound = -1;

    /**
     * Records this object as the PlayerListener that each created player reports to; the canvas
     * and number are not kept.
     */
    public SoundPlayer(KimPossibleCanvas canvas, int num) {
        instance = this;
    }

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        SoundPlayer.enabled = enabled;
    }

    /**
     * The arguments are not used. Any error is swallowed, and because parseSounds allocates the
     * table before reading, a failure partway still leaves sounds non-null, so the load is not
     * attempted again.
     */
    public final void load(int sndChannel, int standard, int option, int mode) {
        if (sounds != null) {
            return;
        }

        DataInputStream input = null;
        try {
            input = new DataInputStream(getClass().getResourceAsStream("/snd"));
            parseSounds(input);
        } catch (Exception ex) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    // channel is unused
    public final void playSound(int channel, int id) {
        playSoundById(id);
    }

    /**
     * Ignores the channel and stops whatever sampled sound is current.
     */
    public final void stop(int channel) {
        stopPlayer();
    }

    /**
     * Releases the player in stop, deallocate, close order, each step guarded so one failure does
     * not skip the rest; currentSound is cleared even when no player exists.
     */
    public static final synchronized void stopPlayer() {
        if (currentSound >= 0 && player != null) {
            try {
                player.stop();
            } catch (Exception ex) {
            }
            try {
                player.deallocate();
            } catch (Exception ex) {
            }
            try {
                player.close();
            } catch (Exception ex) {
            }
            player = null;
        }
        currentSound = -1;
    }

    /**
     * Byte-array entries get a new Player on each call: realized, prefetched, volume set, then
     * started, and stored only after start succeeds. Short-array entries go to Manager.playTone
     * without touching player. For an id with no entry, ids 1 and 4 stop the current sound, so
     * requesting them when absent acts as a stop.
     */
    public static final synchronized void playSoundById(int id) {
        if (!enabled) {
            return;
        }

        try {
            if (sounds != null && id >= 0 && id < sounds.length &&
                sounds[id] != null) {
                if (currentSound >= 0 && player != null) {
                    // Ids 0, 1 and 4 are not restarted while they are still playing. Any other id
                    // cuts off the current sound, and a finished one is released.
                    if (player.getState() == Player.STARTED &&
                        currentSound == id && (id == 0 || id == 1 || id == 4)) {
                        return;
                    }
                    stopPlayer();
                }
                if (sounds[id] instanceof byte[]) {
                    // The last byte holds the index of the MIME subtype.
                    byte[] sound = (byte[])sounds[id];
                    // The length excludes the trailing subtype byte, so the player sees only the
                    // encoded audio.
                    InputStream tmpInput =
                        new ByteArrayInputStream(sound, 0, sound.length - 1);
                    Player tmpPlayer = null;

                    try {
                        tmpPlayer = Manager.createPlayer(tmpInput,
                            "audio/" + mimeSubtypes[sound[sound.length - 1]]);
                        tmpPlayer.realize();
                        tmpPlayer.prefetch();
                        tmpPlayer.addPlayerListener(instance);

                        if (id == 1 || id == 4) {
                            tmpPlayer.setLoopCount(1);
                        }

                        VolumeControl volumeCtrl = (VolumeControl)
                            ((Controllable) tmpPlayer).getControl(
                                "VolumeControl");

                        if (volumeCtrl != null) {
                            volumeCtrl.setLevel(20);
                        }

                        // These two fixed 80 ms sleeps run on the calling thread while the class
                        // lock is held, so starting a sampled sound blocks other callers and
                        // listener events for at least 160 ms.
                        Thread.sleep(80);

                        tmpPlayer.start();

                        // Stored only after start returns, so playerUpdate, which compares against
                        // player, ignores events from a player that failed to start.
                        currentSound = id;
                        player = tmpPlayer;

                        Thread.sleep(80);
                    } catch (Exception ex) {
                        try {
                            tmpPlayer.close();
                        } catch (Exception ex1) {
                        }
                    } finally {
                        try {
                            tmpInput.close();
                        } catch (IOException ex) {
                        }
                    }
                } else {
                    short[] tone = (short[])sounds[id];
                    try {
                        // The triple is note, duration and volume as playTone expects, read by
                        // parseSounds from a byte, a short and a signed byte.
                        Manager.playTone(tone[0], tone[1], tone[2]);
                    } catch (Exception ex) {
                    }
                }
            } else {
                if ((id == 1 || id == 4) && currentSound >= 0) {
                    stopPlayer();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Format: a short block count, then for each block a type byte, its payload, a short id count,
     * that many id bytes all pointing at the payload, and a trailing short. Type 4 is a short
     * length followed by length+1 bytes; type 5 is a tone. An unknown type ends parsing, and an
     * exception inside a block is swallowed so the loop moves on to the next count.
     */
    public static final void parseSounds(DataInputStream input)
        throws IOException {
        sounds = new Object[8];

        Object resolvedSound = null;

        int numBlocks = (int)input.readShort();
        while (numBlocks-- > 0) {
            try {
                int type = (int)input.readByte();
                switch (type) {
                    case 4:
                    {
                        int length = (int)input.readShort();
                        // Example: length 100 allocates 101 bytes, 100 of audio plus the subtype
                        // index kept at index 100.
                        resolvedSound = new byte[length + 1];
                        input.readFully((byte[])resolvedSound);
                        break;
                    }

                    case 5:
                    {
                        short[] tone = new short[3];
                        tone[0] = (short)input.readByte();
                        tone[1] = (short)input.readShort();
                        tone[2] = (short)(byte)input.readByte();
                        resolvedSound = tone;
                        break;
                    }

                    default:
                    {
                        return;
                    }
                }

                int numIds = (int)input.readShort();
                while (numIds-- > 0) {
                    int id = (int)input.readByte();
                    // The table has eight slots, so an id outside 0..7 throws and the catch moves
                    // on to the next block; a later block naming the same id replaces the earlier
                    // sound.
                    sounds[id] = resolvedSound;
                }

                // Trailing value of each block is read and ignored.
                input.readShort();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * At end of media, ids 0, 1 and 4 stay current and are only deallocated, which also raises
     * finished; because the player is then no longer STARTED, the restart check in playSoundById
     * lets them play again. Any other id has its player closed and cleared.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
        // Events come on the player's own thread, so they take the same lock as the game thread,
        // and those of a player that has since been replaced are ignored.
        synchronized (SoundPlayer.class) {
            if (player != SoundPlayer.player) {
                return;
            }
            if (event == PlayerListener.END_OF_MEDIA &&
                (currentSound == 0 || currentSound == 1 || currentSound == 4)) {
                finished = true;
                try {
                    SoundPlayer.player.deallocate();
                } catch (Exception ex) {
                }
            }
            if (event == PlayerListener.END_OF_MEDIA &&
                currentSound != 0 && currentSound != 1 && currentSound != 4) {
                try {
                    SoundPlayer.player.deallocate();
                } catch (Exception ex) {
                }
                try {
                    SoundPlayer.player.close();
                } catch (Exception ex) {
                }
                SoundPlayer.player = null;
                currentSound = -1;
            }
        }
    }
}

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;

/**
 * The numbered entries of one packed resource file. The pack is an int count, then for each entry
 * an int length and that many bytes (big-endian, as DataInputStream reads them).
 */
public class SoundPlayer {

    private final byte[][] entries;

    /**
     * Throws when the file is missing or shorter than its lengths say.
     */
    public SoundPlayer(String file) throws IOException {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(file));
        try {
            entries = new byte[in.readInt()][];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = new byte[in.readInt()];
                in.readFully(entries[i]);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Hands entry n back, and starts it as a sound when it is a WAV clip ("RIFF"). A device that
     * cannot play it leaves it only handed back.
     */
    public byte[] play(int n) {
        byte[] data = entries[n];
        if (data.length > 4 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F') {
            try {
                Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav").start();
            } catch (Exception e) {
                // no audio line on this device
            }
        }
        return data;
    }
}

/*
 * Checks the resource packs the canvas loads. Effect images must decode at their expected sizes,
 * and an entry past the end or a missing file must give null. Each sound entry must come back from
 * play as a whole WAV file. Every fighter type must start and draw in both facings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class ResourcesTest {

    @Before
    public void emulator() throws Exception {
        Emulator.stopped();
    }

    @Test
    public void theEffectsPackDecodesIntoImagesAndAMissingEntryOrFileGivesNull() {
        ImageLoader loader = new ImageLoader("/effects.pak");
        int[][] sizes = {{16, 16}, {16, 16}, {20, 12}, {20, 12}};
        for (int i = 0; i < sizes.length; i++) {
            Image image = loader.loadImage(i);
            assertEquals(sizes[i][0], image.getWidth());
            assertEquals(sizes[i][1], image.getHeight());
        }
        // The pack holds four images, so index 4 is past the end.
        assertNull(loader.loadImage(4));
        assertNull(new ImageLoader("/missing.pak").loadImage(0));
    }

    @Test
    public void theSoundPackHandsBackEachClipUnchanged() throws Exception {
        SoundPlayer sounds = new SoundPlayer("/sounds.pak");
        for (int n = 0; n < 4; n++) {
            // play returns the stored entry itself, even when the device cannot play it, so these
            // are the packed bytes.
            byte[] clip = sounds.play(n);
            assertEquals("RIFF", new String(clip, 0, 4, "US-ASCII"));
            assertEquals("WAVE", new String(clip, 8, 4, "US-ASCII"));
            // The RIFF size, little-endian, counts all but the first 8 bytes.
            int size = (clip[4] & 0xFF) | (clip[5] & 0xFF) << 8 | (clip[6] & 0xFF) << 16 | (clip[7] & 0xFF) << 24;
            assertEquals(size + 8, clip.length);
        }
    }

    @Test
    public void everyFighterDrawsInBothFacings() throws Exception {
        BattleLogic logic = Emulator.canvas.logic;
        logic.hero.start(0, true, true);
        for (int type = 0; type < 4; type++) {
            for (int facing = 0; facing < 2; facing++) {
                // The rival's images are released before each start, as nextRound does before a
                // new opponent.
                logic.rival.releaseImages();
                logic.rival.start(type, facing == 0, false);
                logic.rival.draw(Emulator.graphics());
            }
        }
    }
}

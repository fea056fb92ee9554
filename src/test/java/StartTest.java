/*
 * Runs the real loop through FightMIDlet's life-cycle calls. It watches PlayerSprite.phase, which
 * the loop advances, to tell whether the loop is running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {

    /**
     * Samples phase every 20 ms for about 400 ms and counts the samples that saw it change, so 0
     * means nothing advanced it.
     */
    private static int countTicks() throws InterruptedException {
        int ticks = 0;
        int last = PlayerSprite.phase;
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            if (PlayerSprite.phase != last) {
                ticks++;
                last = PlayerSprite.phase;
            }
        }
        return ticks;
    }

    @Test
    public void startShowsTheFightScreenFullScreenAndPauseStopsTheLoop() throws Exception {
        FightCanvas canvas = Emulator.start();
        assertTrue(Display.getDisplay(Emulator.midlet).getCurrent() == canvas);
        // The emulator's resizable device was started at 240 by 320, the size FightCanvas draws
        // for.
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());

        // A second startApp on a running MIDlet keeps the loop going.
        Emulator.midlet.startApp();
        assertTrue(SettingsSync.getFlag());
        assertTrue(countTicks() > 0);

        // A startApp right after pauseApp, while the loop is in its last sleep, keeps it running.
        Emulator.midlet.pauseApp();
        Emulator.midlet.startApp();
        assertTrue(countTicks() > 2);

        Emulator.midlet.pauseApp();
        assertFalse(SettingsSync.getFlag());
        // This wait lets the loop's last sleep run out before counting.
        Thread.sleep(150);
        assertEquals(0, countTicks());

        // A later startApp runs the same screen's loop again.
        Emulator.midlet.startApp();
        assertTrue(countTicks() > 0);
        assertTrue(Display.getDisplay(Emulator.midlet).getCurrent() == canvas);
        Emulator.midlet.destroyApp(true);
        Thread.sleep(150);
        assertEquals(0, countTicks());
    }
}

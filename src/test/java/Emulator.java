import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts FightMIDlet once per test run in MicroEmulator's Headless host, as README's start command
 * does with the window.
 */
final class Emulator {

    static FightMIDlet midlet;
    static FightCanvas canvas;
    static Image screen;
    private static Graphics graphics;

    static synchronized FightCanvas start() throws InterruptedException {
        if (canvas == null) {
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "FightMIDlet"});
            midlet = (FightMIDlet) MIDletBridge.getCurrentMIDlet();
            Display display = Display.getDisplay(midlet);
            // Until startApp has shown the screen and started its loop.
            for (int i = 0; i < 100 && !(display.getCurrent() instanceof FightCanvas && SettingsSync.getFlag()); i++) {
                Thread.sleep(50);
            }
            canvas = (FightCanvas) display.getCurrent();
        }
        return canvas;
    }

    /**
     * The started canvas with its loop stopped, back on the choice screen, so that a test runs
     * the frames itself.
     */
    static FightCanvas stopped() throws InterruptedException {
        start();
        SettingsSync.setFlag(false);
        Thread.sleep(150);
        canvas.logic.reset();
        canvas.logic.resetCommandQueue();
        canvas.logic.resetKeyQueue();
        canvas.logic.random = new Random();
        canvas.changeState(FightCanvas.STATE_CHOICE);
        canvas.fighters.selected = 0;
        PlayerSprite.phase = 0;
        return canvas;
    }

    static Graphics graphics() {
        if (graphics == null) {
            screen = Image.createImage(FightCanvas.screenWidth, FightCanvas.screenHeight);
            graphics = screen.getGraphics();
        }
        return graphics;
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.paint(graphics());
        }
    }

    /** A Random whose every nextInt is the given value, so that rival and guard choices repeat. */
    static Random fixedRandom(final int value) {
        return new Random() {
            public int nextInt() {
                return value;
            }
        };
    }
}

/*
 * Builds the fight screen once, shows it full screen and gives it to a GameLoop, then starts that
 * loop on every startApp. pauseApp and destroyApp only clear the static SettingsSync flag, which
 * StartTest shows stops the loop's ticks.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Start class: shows the fight screen full screen and runs its GameLoop while the MIDlet is active.
 */
public class FightMIDlet extends MIDlet {

    private GameLoop loop;

    protected void startApp() throws MIDletStateChangeException {
        // The null check makes a startApp after a pause reuse the same canvas and loop instead of
        // loading both resource packs again.
        if (loop == null) {
            Display display = Display.getDisplay(this);
            FightCanvas canvas;
            try {
                canvas = new FightCanvas(display);
            } catch (IOException e) {
                // An IOException from loading the sound or effect pack aborts the start.
                throw new MIDletStateChangeException(e.toString());
            }
            canvas.setFullScreenMode(true);
            display.setCurrent(canvas);
            loop = new GameLoop(canvas, canvas);
        }
        loop.start();
    }

    protected void pauseApp() {
        SettingsSync.setFlag(false);
    }

    protected void destroyApp(boolean unconditional) {
        SettingsSync.setFlag(false);
    }
}

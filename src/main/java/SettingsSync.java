import javax.microedition.lcdui.Canvas;

/**
 * The switches GameLoop shares with the screen it repaints: the flag keeps the loop running, and
 * the counter it advances 0 to 6 is PlayerSprite.phase.
 */
abstract class SettingsSync extends Canvas {

    private static volatile boolean flag;

    static void setFlag(boolean running) {
        flag = running;
    }

    static boolean getFlag() {
        return flag;
    }

    static void nextCounter() {
        PlayerSprite.phase++;
    }

    static int currentCounter() {
        return PlayerSprite.phase;
    }

    static void setCounter(int value) {
        PlayerSprite.phase = value;
    }
}

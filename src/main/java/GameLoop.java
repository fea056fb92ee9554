import javax.microedition.lcdui.Canvas;

class GameLoop implements Runnable {

    private Thread thread;
    private final SettingsSync engine;
    private SettingsSync canvas;

    public GameLoop(SettingsSync engine, SettingsSync canvas){
        this.engine=engine;
        this.canvas=canvas;
    }

    /**
     * Start of the thread
     */
    public void start() {
        if (thread == null){
            thread = new Thread(this);
        }
        // Starting an already running thread throws, so it is started only when not alive.
        if (!thread.isAlive()) {
            SettingsSync.setFlag(true);
            thread.start();
        }
    }

    /**
     * Game loop
     */
    @Override
    public void run() {
        do {
            SettingsSync.nextCounter();
            if (SettingsSync.currentCounter()>6)
                SettingsSync.setCounter(0);

            try {
                // tick
                Thread.sleep(50); // 1 second / 20 FPS
            } catch (Exception e) {
                // nothing to do
            }

            ((Canvas)canvas).repaint();

        } while (SettingsSync.getFlag());

        // A finished Thread cannot be restarted; clearing it lets start() create a new one.
        thread = null;

    }
}

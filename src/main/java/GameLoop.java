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
    public synchronized void start() {
        if (thread == null){
            thread = new Thread(this);
        }
        // A thread still in its last sleep sees the flag set again and goes on. Starting an
        // already running thread throws, so it is started only when not alive.
        SettingsSync.setFlag(true);
        if (!thread.isAlive()) {
            thread.start();
        }
    }

    /**
     * Game loop
     */
    @Override
    public void run() {
        boolean running;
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

            canvas.repaint();

            // A finished Thread cannot be restarted; clearing it lets start() create a new one.
            // Both happen under start()'s lock, so a start() is never lost between them.
            synchronized (this) {
                running = SettingsSync.getFlag();
                if (!running)
                    thread = null;
            }
        } while (running);

    }
}

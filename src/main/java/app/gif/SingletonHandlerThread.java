package app.gif;

import android.os.HandlerThread;

public final class SingletonHandlerThread extends HandlerThread {
    public static SingletonHandlerThread instance;

    public SingletonHandlerThread(String name) {
        super(name);
    }

    /**
     * The first caller creates and starts the thread; later callers get the same already running
     * instance.
     */
    public static synchronized SingletonHandlerThread getInstance() {
        // The method holds the class lock, so the null check and creation are atomic and start
        // runs at most once.
        if (instance == null) {
            instance = new SingletonHandlerThread("TbsHandlerThread");
            instance.start();
        }
        return instance;
    }
}

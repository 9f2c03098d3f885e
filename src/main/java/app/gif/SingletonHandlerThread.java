package app.gif;

import android.os.HandlerThread;

public final class SingletonHandlerThread extends HandlerThread {
    public static SingletonHandlerThread instance;

    public SingletonHandlerThread(String str) {
        super(str);
    }

    /**
     * The first caller creates and starts the thread; later callers get the same already running
     * instance.
     */
    public static synchronized SingletonHandlerThread getInstance() {
        SingletonHandlerThread singletonHandlerThread;
        // Locking on the class object makes the null check and creation atomic, so start runs at
        // most once.
        synchronized (SingletonHandlerThread.class) {
            try {
                if (instance == null) {
                    SingletonHandlerThread singletonHandlerThread2 = new SingletonHandlerThread("TbsHandlerThread");
                    instance = singletonHandlerThread2;
                    singletonHandlerThread2.start();
                }
                singletonHandlerThread = instance;
            } catch (Throwable th) {
                throw th;
            }
        }
        return singletonHandlerThread;
    }
}

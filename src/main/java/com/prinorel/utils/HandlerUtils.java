package com.prinorel.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerUtils {

    public interface OnReceiveMessageListener {
        void handlerMessage(Message message);
    }

    /**
     * A main-thread handler that hands each message to its listener, held weakly so a screen that
     * is gone is not kept.
     */
    public static class HandlerHolder extends Handler {

        private final WeakReference<OnReceiveMessageListener> listener;

        public HandlerHolder(OnReceiveMessageListener listener) {
            // Uses the main looper, so messages are handled on the main thread whichever thread
            // built the handler.
            super(Looper.getMainLooper());
            this.listener = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            OnReceiveMessageListener receiver = listener.get();
            // Once the listener is collected, messages are dropped silently. The caller must keep
            // a strong reference to it.
            if (receiver != null) {
                receiver.handlerMessage(msg);
            }
        }
    }
}

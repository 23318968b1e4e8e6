/**
 * Stand-in for the Facebook SDK's CallbackManager (not the real SDK): LoginManager and ShareDialog
 * register a handler under their request code, and onActivityResult hands each result to the
 * handler of its request code.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    /**
     * String extra of a result intent: an error message. A result carrying it ends in
     * FacebookCallback.onError with this message, whatever the result code.
     */
    public static final String EXTRA_ERROR_MESSAGE = "com.facebook.standin.ERROR_MESSAGE";

    private final Map<Integer, ResultHandler<?>> handlers = new HashMap<Integer, ResultHandler<?>>();

    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * For the stand-ins: turns an activity result into a call of a FacebookCallback. An error
     * message extra gives onError, a result code other than RESULT_OK gives onCancel, and
     * RESULT_OK gives onSuccess with what resultOf makes of the data.
     */
    public abstract static class ResultHandler<T> {
        private final FacebookCallback<T> callback;

        protected ResultHandler(FacebookCallback<T> callback) {
            this.callback = callback;
        }

        /** The success result read from the data of a RESULT_OK; throws FacebookException if it lacks it. */
        protected abstract T resultOf(Intent data);

        void handle(int resultCode, Intent data) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR_MESSAGE);
            if (error != null) {
                callback.onError(new FacebookException(error));
                return;
            }
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return;
            }
            T result;
            try {
                if (data == null) {
                    throw new FacebookException("The result has no data");
                }
                result = resultOf(data);
            } catch (FacebookException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(result);
        }
    }

    /** For the stand-ins: replaces the handler of requestCode. */
    public synchronized void registerHandler(int requestCode, ResultHandler<?> handler) {
        handlers.put(requestCode, handler);
    }

    /** Returns false when no handler is registered for requestCode. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler<?> handler;
        synchronized (this) {
            handler = handlers.get(requestCode);
        }
        if (handler == null) {
            return false;
        }
        handler.handle(resultCode, data);
        return true;
    }
}

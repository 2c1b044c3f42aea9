/*
 * Lazily created process-wide singleton, guarded by a synchronized getInstance, that keeps at most
 * one Callback listener; setListener replaces it and clearListener drops it.
 */
package com.obnolio.loginmobileauth.util;

public class CallbackManager {
    public Callback listener;
    public static CallbackManager instance;

    public static synchronized CallbackManager getInstance() {
        if (instance == null) {
            instance = new CallbackManager();
        }
        return instance;
    }


    public interface Callback {

    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }
}

// Stand-in for Facebook's com.facebook.CallbackManager: routes an activity result to the handler
// registered for its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManager {

    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> mHandlers = new HashMap<>();

    private CallbackManager() {
    }

    public void register(int requestCode, ResultHandler handler) {
        mHandlers.put(requestCode, handler);
    }

    /** True when the result belongs to a registered handler. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = mHandlers.get(requestCode);
        if (handler == null) return false;
        handler.onActivityResult(resultCode, data);
        return true;
    }

    public static final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}

// Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the callback registered with it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public interface Callback {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private Callback callback;

    public void registerCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callback != null && callback.onActivityResult(requestCode, resultCode, data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}

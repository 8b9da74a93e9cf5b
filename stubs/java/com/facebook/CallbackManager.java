/*
 * Stand-in for the Facebook SDK's CallbackManager. The real one routes the login and share
 * activities' results to the registered callbacks; the stand-ins answer their callbacks directly
 * (on the main thread), so no activity result is ever Facebook's.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}

// Stand-in for the Facebook login SDK (a sign-in service): the stand-in signs in without another
// screen, so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}

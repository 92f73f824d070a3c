// Stand-in for the OneSignal push SDK: push cannot run here, so init() does nothing.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public void init() {
        }
    }
}

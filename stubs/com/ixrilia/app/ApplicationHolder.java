/*
 * Stand-in for the host-app glue the Ixrilia controller library reads: the app's Application,
 * which the app sets at start, and the settings and assets of the companion controller app. No
 * companion app is installed here, so it has no assets (null) and every setting is 0 (connect-mode
 * 0, insecure RFCOMM).
 */
package com.ixrilia.app;

import android.app.Application;

import java.io.InputStream;

public final class ApplicationHolder {

    private static Application application;

    public static void setApplication(Application application) {
        ApplicationHolder.application = application;
    }

    /** @return the Application, or null before the app has set it */
    public static Application getApplication() {
        return application;
    }

    /** @return the companion app's asset of this name; there is none */
    public static InputStream getAssetStream(String name) {
        return null;
    }

    /** @return the companion app's setting of this name; unset settings are 0 */
    public static int getInt(String key) {
        return 0;
    }
}

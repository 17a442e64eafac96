/*
 * Background thread that makes one HTTP GET to a launch-tracking URL carrying the install id, game
 * name, device model and package name, each URL-encoded as UTF-8. Only the first response byte is
 * read, and any exception is ignored, so a failed report ends the thread silently.
 */
package raft.jumpy.android.market_lite;

import android.os.Build;

import java.net.URL;
import java.net.URLEncoder;

final class LaunchRecorder extends Thread {
    final Jumpy game;

    LaunchRecorder(Jumpy game) {
        super();
        this.game = game;
    }

    @Override
    public final void run() {
        try {
            URL url;
            (url = new URL("http://launch-tracker.example/launch/record?uuid=" + URLEncoder.encode(game.getPreferences().getInstallId(), "UTF-8") + "&game=" + URLEncoder.encode(game.getGameName(), "UTF-8") + "&device=" + URLEncoder.encode(Build.MODEL, "UTF-8") + "&packageName=" + URLEncoder.encode(this.getClass().getPackage().getName(), "UTF-8"))).openConnection().getInputStream().read();

        } catch (Exception ignored) {
            ;
        }
    }
}

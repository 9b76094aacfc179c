/*
 * Starts the stub SdkServer on the port from -Dtest.server.port, or on its default port. When a
 * different port is chosen, it also rewrites every string setting that names the default port. It
 * does this in both the app's manifest meta-data and the framework's config bundle, so code
 * reading either one reaches the new port.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.dh.framework.DHFramework;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

import stubserver.SdkServer;

/**
 * Starts the replacement server for a test. The demo's settings name 127.0.0.1:18766; with
 * -Dtest.server.port=N the server listens on N and the running app's settings are pointed at it.
 */
public final class TestServer {

    private TestServer() {
    }

    public static SdkServer start() throws IOException {
        int port = Integer.getInteger("test.server.port", SdkServer.DEFAULT_PORT);
        SdkServer server = new SdkServer(port).start();
        // At the default port the settings already name it, so nothing is rewritten.
        if (port != SdkServer.DEFAULT_PORT) {
            Application app = RuntimeEnvironment.getApplication();
            repoint(shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData, port);
            repoint(DHFramework.getInstance().getConf(app).DATA, port);
        }
        return server;
    }

    private static void repoint(Bundle settings, int port) {
        for (String key : settings.keySet()) {
            Object value = settings.get(key);
            // Only string values containing ":" plus the default port are changed. For example,
            // "host:<default>/path" becomes "host:N/path", and other values are left as they are.
            if (value instanceof String && ((String) value).contains(":" + SdkServer.DEFAULT_PORT)) {
                settings.putString(key, ((String) value).replace(":" + SdkServer.DEFAULT_PORT, ":" + port));
            }
        }
    }
}

/*
 * Creates the upload server in onCreate and stops it in onDestroy; if the constructor throws
 * IOException, the error is logged and the service stops itself, leaving server null so that
 * onDestroy skips it.
 */
package cn.welvonia.service.nanohttpd;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.welvonia.utils.Log;

import java.io.IOException;

/**
 * Runs the song upload Server while the service lives.
 */
public class WebService extends Service {

    private Server server;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            server = new Server(this);
        } catch (IOException e) {
            Log.e("WebService: " + e.getMessage());
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop();
            server = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

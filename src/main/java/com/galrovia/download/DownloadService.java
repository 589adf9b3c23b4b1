/*
 * Each start runs an update check. When an update is available, a worker thread copies the URL's
 * bytes into update.apk and then stops the service with that start's id.
 */
package com.galrovia.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galrovia.main.framework.DataProvider;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import unnamed.UpdateChecker;

/** Downloads the release the update check names to the app's files as update.apk, then stops. */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new UpdateChecker(this).checkUpdate(new UpdateChecker.UpdateCheckCallback() {
            @Override
            public void onUpdateAvailable(final String url, String version, String pageUrl) {
                // The copy is network I/O, so it runs off the main thread that delivers service
                // starts.
                new Thread() {
                    @Override
                    public void run() {
                        File apk = new File(getExternalFilesDir(null), "update.apk");
                        try {
                            FileUtils.copyURLToFile(new URL(DataProvider.rewriteUrl(url)),
                                    apk);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed copy may leave a partial file, so it is deleted rather than
                            // left as a truncated update.apk.
                            FileUtils.deleteQuietly(apk);
                        }
                        // stopSelf with this start's id stops the service only if no later start
                        // has arrived since.
                        stopSelf(startId);
                    }
                }.start();
            }
        });
        // If the system kills the service, it is not restarted; checking again needs a new start.
        return START_NOT_STICKY;
    }
}

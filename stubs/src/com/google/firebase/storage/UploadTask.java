// Stand-in for Firebase Storage's UploadTask: sends the bytes off the main thread with a PUT to the
// stub server's image store, at the address the system property norrelio.storage.url names
// (default http://localhost:8089/images/, the app's image base URL on this machine). Listeners run
// on the main thread once the server has answered.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadTask {

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();

    UploadTask(final String path, final byte[] bytes) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String store = System.getProperty("norrelio.storage.url", "http://localhost:8089/images/");
                    HttpURLConnection c = (HttpURLConnection) new URL(store + path).openConnection();
                    c.setRequestMethod("PUT");
                    c.setDoOutput(true);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(bytes);
                    }
                    int code = c.getResponseCode();
                    c.disconnect();
                    if (code / 100 != 2) {
                        throw new IOException("Upload of " + path + " answered " + code);
                    }
                    source.setResult(new TaskSnapshot());
                } catch (IOException e) {
                    source.setException(e);
                }
            }
        }).start();
    }

    public Task<TaskSnapshot> addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
        return source.getTask().addOnCompleteListener(listener);
    }

    /** What a finished upload reports; the app reads nothing from it. */
    public class TaskSnapshot {
    }
}

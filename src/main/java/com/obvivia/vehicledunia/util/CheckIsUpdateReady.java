package com.obvivia.vehicledunia.util;

import android.os.Handler;
import android.os.Looper;

import com.obvivia.vehicledunia.UrlResponce;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the store page at url on a background thread, takes the published version name from it
 * and hands it to the callback on the main thread. Nothing is reported when the page cannot be
 * loaded or holds no version.
 */
public class CheckIsUpdateReady {
    private static final Pattern VERSION = Pattern.compile("\\[\\[\\[\"(\\d+(?:\\.\\d+)+)\"\\]\\]");

    private final String url;
    private final UrlResponce callback;

    public CheckIsUpdateReady(String url, UrlResponce callback) {
        this.url = url;
        this.callback = callback;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String version = null;
                try {
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    Matcher matcher = VERSION.matcher(response.body().string());
                    if (matcher.find()) {
                        version = matcher.group(1);
                    }
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (version != null) {
                    final String result = version;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onReceived(result);
                        }
                    });
                }
            }
        }).start();
    }
}

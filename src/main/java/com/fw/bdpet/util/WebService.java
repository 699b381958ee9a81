package com.fw.bdpet.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fw.bdpet.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One call to the tracking server: POST server_url + method with the properties as form fields.
 * The answer body, or "" when the call fails, goes to every listener. A loading dialog is shown
 * while the call runs when one was asked for and the context is a live activity.
 */
public class WebService {

    private static final int TIMEOUT = 15000;

    private Context context;
    private int id;
    private String method;
    private String loadingText;
    private boolean cancelable;
    private String address;
    private ProgressDialog dialog;
    private List<WebServiceListener> listeners = new ArrayList<WebServiceListener>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows a loading dialog with loadingText unless it is null.
     */
    public WebService(Context context, int id, String loadingText, String method) {
        this(context, id, loadingText, method, false);
    }

    /**
     * As above; cancelable lets the user close the loading dialog with back.
     */
    public WebService(Context context, int id, String loadingText, String method, boolean cancelable) {
        this.context = context;
        this.id = id;
        this.loadingText = loadingText;
        this.method = method;
        this.cancelable = cancelable;
        this.address = context.getString(R.string.server_url);
    }

    /**
     * Shows a loading dialog with the "loading" text when showLoading is true.
     */
    public WebService(Context context, int id, boolean showLoading, String method) {
        this(context, id, showLoading, method, false);
    }

    /**
     * As above; cancelable lets the user close the loading dialog with back.
     */
    public WebService(Context context, int id, boolean showLoading, String method, boolean cancelable) {
        this(context, id, showLoading ? context.getString(R.string.loading) : null, method, cancelable);
    }

    public void addWebServiceListener(WebServiceListener listener) {
        listeners.add(listener);
    }

    /**
     * Sends the call on a worker thread; the listeners get the answer on the main thread.
     */
    public void SyncGet(HashMap<String, Object> property) {
        send(property, true);
    }

    /**
     * Sends the call on a worker thread; the listeners get the answer on that worker thread.
     */
    public void SyncGetReturnByThread(HashMap<String, Object> property) {
        send(property, false);
    }

    private void send(final HashMap<String, Object> property, final boolean answerOnMain) {
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = post(property);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        if (answerOnMain) {
                            notifyListeners(result);
                        }
                    }
                });
                if (!answerOnMain) {
                    notifyListeners(result);
                }
            }
        }).start();
    }

    private void showLoading() {
        if (loadingText != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(loadingText);
            dialog.setCancelable(cancelable);
            dialog.show();
        }
    }

    private void dismissLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void notifyListeners(String result) {
        for (WebServiceListener listener : listeners) {
            listener.onWebServiceReceive(method, id, result);
        }
    }

    /**
     * The answer body read as UTF-8, or "" on any failure.
     */
    private String post(HashMap<String, Object> property) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : property.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] data = body.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(address + method).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Gets each call's answer: method and id as given to the constructor, result the answer body
     * or "" when the call failed.
     */
    public interface WebServiceListener {
        void onWebServiceReceive(String method, int id, String result);
    }
}

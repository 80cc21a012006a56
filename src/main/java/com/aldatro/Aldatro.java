/*
 * Batches analytics events as JSON objects in a shared buffer and posts the whole buffer to a
 * per-game endpoint with a bearer token. A post happens once at least _sendDelay seconds have
 * passed since the last one, or at once on an "app_start" event. Init stores the token and game
 * id, starts a random 16-character session id and resets the sequence counter. Uploads run
 * asynchronously through OkHttp, and a failed batch is appended back to the buffer under the class
 * lock. A separate background routine reads the advertising id into IDFA and uses CheckIdfa as its
 * in-progress flag.
 */
package com.aldatro;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Aldatro {
    private static final String TAG = "Aldatro";

    /**
     * Sent as the bearer token in the Authorization header of every upload.
     */
    private static String _token;
    private static String _game_id;
    private static String _session_id;
    /**
     * Incremented before each event is built, so the first event after Init carries 1.
     */
    private static int _event_seq;
    /**
     * Millisecond time of Init or of the last flush, used as the start of the delay window.
     */
    private static long _time;
    /**
     * Minimum seconds between flushes; elapsed time is divided with integer division, so a gap of
     * 4999 ms counts as 4 and does not flush.
     */
    private static long _sendDelay = 5;

    private static OkHttpClient _httpClient;
    /**
     * Events not yet posted; a flush swaps in a new array instead of clearing this one, so the
     * in-flight batch stays intact for the failure callback.
     */
    private static JSONArray _eventBuffer;

    public static void Init(String t, String g) {
        _time = System.currentTimeMillis();

        _token = t;
        _game_id = g;

        _session_id = randomIdString();
        _event_seq = 0;
        // Initialize HTTP client
        _httpClient = new OkHttpClient();

        // Initialize Event Buffer
        _eventBuffer = new JSONArray();

    }


    /**
     * Static synchronized, so it locks the same class monitor as the failure callback and the two
     * never change the buffer or counter at once.
     */
    public static synchronized void SendEvent(String event, int level, int stage, String context, String app_ver, String device, String device_id,
                                 String device_idfa, String device_os, String fps, String source, String campaign)
    {
        // A missing value becomes an empty array literal so that new JSONArray(fps) can parse it.
        if (null == fps || fps.isEmpty()) {
            fps = "[]";
        }

        _event_seq++;

        dateFormatUTC.setTimeZone(TimeZone.getTimeZone("GMT"));
        String ts_client = dateFormatUTC.format(new Date());
        String ts_client_local = dateFormat.format(new Date());;
        try {
            // Append Event to EventBuffer
            JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("level", level);
            json.put("stage", stage);
            json.put("context", context);
            json.put("app_ver", app_ver);
            json.put("device", device);
            json.put("device_id", device_id);
            json.put("device_idfa", device_idfa);
            json.put("device_os", device_os);

            json.put("ts_client", ts_client);
            json.put("ts_client_local", ts_client_local);
            json.put("event_seq", _event_seq);
            json.put("event_id", randomIdString());
            json.put("sid", _session_id);
            // Text that is not a JSON array throws here; the catch below then drops the event,
            // though _event_seq has already advanced.
            json.put("fps", new JSONArray(fps));

            json.put("source", source);
            json.put("campaign", campaign);
            json.put("test", false);

            if (_eventBuffer == null) {
                _eventBuffer = new JSONArray();
            }
            _eventBuffer.put(json);

            // Send buffered events once the delay has passed or on app_start
            if ((System.currentTimeMillis() - _time) / (1000) >= _sendDelay || event.equals("app_start")) {
                // Example: Init at 0 ms and an event at 6200 ms gives 6 >= 5, so this batch is
                // sent and the window restarts now.
                _time = System.currentTimeMillis();
                // Create Request
                JSONArray delivery = new JSONArray();
                // The request takes the current buffer, and new events go to a fresh array while
                // the upload is in flight.
                delivery = _eventBuffer;
                _eventBuffer =  new JSONArray();
                final JSONArray sent = delivery;
                Request request = new Request.Builder()
                        .url("https://analytics.example/mobile/events/" + _game_id)
                        .addHeader("Authorization", "Bearer " + _token)
                        .post(RequestBody.create(JSON, delivery.toString()))
                        .build();

                // Send Request
                if (null == _httpClient) {
                    _httpClient = new OkHttpClient();
                }
                // enqueue returns at once, and the callbacks run later on OkHttp's threads.
                _httpClient.newCall(request).enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "Event upload failed", e);
                        synchronized (Aldatro.class) {
                            if (_eventBuffer == null) {
                                _eventBuffer = new JSONArray();
                            }
                            // Failed events go after anything buffered since the flush, so buffer
                            // order can differ from event_seq order.
                            for (int i = 0; i < sent.length(); i++) {
                                _eventBuffer.put(sent.opt(i));
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response0) throws IOException {
                        // Only the body is closed here; events are re-queued only from onFailure.
                        response0.close();
                    }

                });
            }
        } catch (Exception e) {
        }

    }
    /**
     * Content type for the posted JSON batch.
     */
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Builds 16 characters drawn from the 62-symbol alphabet, for session and event ids.
     */
    private static String randomIdString() {
        final Random random = new Random();
        final String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        int length = 16;
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    /**
     * Formats in the device's default time zone; dateFormatUTC gets GMT set in SendEvent before
     * each use.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    static SimpleDateFormat dateFormatUTC = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Stays null until a lookup finds an id with ad tracking allowed.
     */
    public static String IDFA = null;

    /**
     * Sets CheckIdfa before starting the task, and each handled outcome clears it.
     */
    private static void determineAdvertisingInfo() {
        CheckIdfa = true;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Needs a current Unity activity to get the application context.
                Context context = UnityPlayer.currentActivity.getApplicationContext();

                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // The id is stored only when limit-ad-tracking is off; otherwise IDFA keeps
                    // its previous value.
                    if (!adInfo.isLimitAdTrackingEnabled()) {
                        IDFA = adInfo.getId();
                        CheckIdfa = false;
                    } else {
                        CheckIdfa = false;
                    }

                } catch (IOException | GooglePlayServicesNotAvailableException
                        | GooglePlayServicesRepairableException e) {
                    Log.e(TAG, "Google IDFA failure", e);
                    // Fall back to the Amazon advertising id settings
                    try {
                        final ContentResolver cr = context.getContentResolver();
                        // A nonzero setting means tracking is limited, and a missing setting
                        // throws SettingNotFoundException.
                        final boolean limitAdTracking = Settings.Secure.getInt(cr, "limit_ad_tracking") != 0;
                        if (!limitAdTracking) {
                            IDFA = Settings.Secure.getString(cr, "advertising_id");
                        } else {
                            Log.w(TAG, "Amazon AD tracking is limited");
                        }
                        CheckIdfa = false;
                    } catch (Settings.SettingNotFoundException se) {
                        Log.e(TAG, "Amazon IDFA failure", se);
                        CheckIdfa = false;
                    }
                }
                Log.d(TAG, "IDFA : " + IDFA);
            }
        });
    }
    /**
     * True while the advertising id lookup is running.
     */
    public static boolean CheckIdfa = false;
}

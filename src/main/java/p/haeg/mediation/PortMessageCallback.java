package p.haeg.mediation;

import android.annotation.TargetApi;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import androidx.annotation.NonNull;

import org.json.JSONArray;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Receives what the ad's page posts back on the message port that WebViewAdController opened with
 * "ge_request": a JSON array of the page's resource entries, handed to the controller.
 */
@TargetApi(23)
public class PortMessageCallback extends WebMessagePort.WebMessageCallback {

    private final WeakReference<WebViewAdController> controllerRef;

    public PortMessageCallback(@NonNull WebViewAdController controller) {
        controllerRef = new WeakReference<>(controller);
    }

    @Override
    public void onMessage(WebMessagePort port, WebMessage message) {
        WebViewAdController controller = controllerRef.get();
        if (controller == null || message == null || message.getData() == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(message.getData());
            Set<String> entries = new HashSet<>();
            for (int i = 0; i < array.length(); i++) {
                entries.add(array.optString(i));
            }
            controller.updateEntries(entries);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }
}

/* Stand-in for AndroidX Core's ContextCompat (an AAR no reachable registry serves). */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    /** Asks the context whether this process holds the permission. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}

/* Stand-in for AndroidX AppCompat's AppCompatActivity (an AAR no reachable registry serves). */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}

// The host's stand-in for the WebView's renderer (Robolectric's WebView has no size and paints nothing):
// this one takes its frame and paints each pixel in a colour taken from the page loaded into it, so
// different pages paint differently. A test or run takes it with @Config(shadows = PaintingWebView.class).
package p.haeg.mediation;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(WebView.class)
public class PaintingWebView extends ShadowWebView {
    @RealObject WebView view;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(FrameSetter.class, view).setFrame(left, top, right, bottom);
    }

    @Implementation
    protected void draw(Canvas canvas) {
        int colour = getLastLoadData().data.hashCode() & 0x7F7F7F | 0xFF000000;
        Paint paint = new Paint();
        for (int x = 0; x < view.getWidth(); x++) {
            for (int y = 0; y < view.getHeight(); y++) {
                paint.setColor(colour + x * 0x10 + y * 0x1000);
                canvas.drawRect(x, y, x + 1, y + 1, paint);
            }
        }
    }

    @ForType(View.class)
    interface FrameSetter {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}

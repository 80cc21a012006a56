package p.haeg.mediation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.ref.Reference;

/**
 * Gson exclusion strategy for turning a live Mintegral CampaignEx into JSON: fields holding
 * Android runtime objects (contexts, views, drawables, bitmaps, handlers, threads, references)
 * are skipped, so only the campaign's own data (creative, ids, tracking) is written.
 */
public class CampaignSerializationStrategy implements ExclusionStrategy {

    private static final Class<?>[] SKIPPED_TYPES = {
            Context.class, View.class, Drawable.class, Bitmap.class, Handler.class, Thread.class, Reference.class
    };

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return shouldSkipClass(f.getDeclaredClass());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        for (Class<?> skipped : SKIPPED_TYPES) {
            if (skipped.isAssignableFrom(clazz)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Forwards child add and remove events to a delegate while spreading itself through the whole
 * subtree, so views added deep inside nested groups are reported too. On add it notifies the
 * delegate first, then installs itself on the child group and replays that group's existing
 * children. On remove it walks the children first, detaches itself from the group, then notifies
 * the delegate.
 */
package p.haeg.mediation;

import android.view.View;
import android.view.ViewGroup;

public final class DelegatingHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    public ViewGroup.OnHierarchyChangeListener delegate;

    public DelegatingHierarchyListener(ViewGroup.OnHierarchyChangeListener delegate) {
        // The delegate may still become null later through clearDelegate, which is why both
        // callbacks check it.
        if (delegate == null) {
            throw new NullPointerException("Delegate must not be null.");
        }
        this.delegate = delegate;
    }

    public static DelegatingHierarchyListener wrap(ViewGroup.OnHierarchyChangeListener listener) {
        return new DelegatingHierarchyListener(listener);
    }

    public void clearDelegate() {
        this.delegate = null;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (delegate != null) {
            delegate.onChildViewAdded(parent, child);
        }
        if (child instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) child;
            // This replaces any hierarchy listener the child group already had.
            vg.setOnHierarchyChangeListener(this);
            // Example: adding a frame holding a layout with two text views reports frame, layout,
            // text, text in that order.
            for (int i = 0; i < vg.getChildCount(); ++i) {
                onChildViewAdded(vg, vg.getChildAt(i));
            }
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (child instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) child;
            for (int i = 0; i < vg.getChildCount(); ++i) {
                onChildViewRemoved(vg, vg.getChildAt(i));
            }
            vg.setOnHierarchyChangeListener(null);
        }
        if (delegate != null) {
            delegate.onChildViewRemoved(parent, child);
        }
    }
}

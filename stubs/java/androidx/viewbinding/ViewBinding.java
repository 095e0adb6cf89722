// Stand-in for androidx.viewbinding.ViewBinding (the viewbinding artifact is not served here).
// Only what the app's databinding classes use: their root view.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {

    /** The root view of the bound layout. */
    View getRoot();
}

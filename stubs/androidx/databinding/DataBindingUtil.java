// Stand-in for the data-binding runtime, which no registry serves (see README).
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/** Stand-in for the data-binding runtime (see ViewDataBinding). */
public final class DataBindingUtil {
    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        return (T) new ViewDataBinding(inflater.inflate(layoutId, parent, attachToParent));
    }
}

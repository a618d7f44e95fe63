// Stand-in for the data-binding runtime, which no registry serves (see README).
package androidx.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * Stand-in for the data-binding runtime, which no registry here serves. A layout marks a view
 * that shows variable N with android:tag="bind:N"; setVariable writes the value into each such
 * view (a Boolean checks a Checkable, anything else becomes a TextView's text).
 */
public class ViewDataBinding {
    private final View root;

    ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public boolean setVariable(int variableId, Object value) {
        return bind(root, "bind:" + variableId, value);
    }

    private static boolean bind(View view, String tag, Object value) {
        boolean bound = false;
        if (tag.equals(view.getTag())) {
            if (value instanceof Boolean && view instanceof Checkable) {
                ((Checkable) view).setChecked((Boolean) value);
            } else if (view instanceof TextView) {
                ((TextView) view).setText(String.valueOf(value));
            }
            bound = true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                bound |= bind(((ViewGroup) view).getChildAt(i), tag, value);
            }
        }
        return bound;
    }
}

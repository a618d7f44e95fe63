/*
 * Holds only a callback interface whose one method, onComplete, takes no arguments.
 */
package panels;

public class PanelLayout {
    public interface OnLayoutListener {
        void onComplete();
    }
}

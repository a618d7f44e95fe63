/*
 * Single-method hook; SaveClickListener calls onComplete after storing its settings.
 */
package app.callbacks;

public interface Callback {
    public void onComplete();
}

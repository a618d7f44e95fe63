/*
 * Provides shared dialog button listeners whose clicks change nothing; showInfoDialog uses ZERO
 * for its neutral button. Any kind other than 0 takes the default branch, so further kinds act
 * like DEFAULT.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.fenlelix.waterpaint.MainActivity;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

  public static final NoOpClickListener ZERO = new NoOpClickListener(0);
  public static final NoOpClickListener DEFAULT = new NoOpClickListener(1);
  public final int kind;

  public NoOpClickListener(int kind) {
    this.kind = kind;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Only reads static state; the dialog closes on its own.
    switch (kind) {
      case 0:
        {
          int defaultKind = StylePickerActivity.KIND_DEFAULT;
        }
        break;
      default:
        {
          float density = MainActivity.densityDpi;
        }
        break;
    }
  }
}

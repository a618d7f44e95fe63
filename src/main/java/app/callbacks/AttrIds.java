/*
 * Holds single-entry attribute arrays, one per custom attribute lookup.
 */
package app.callbacks;

public final class AttrIds {
  public static final int[] brightenAttrs = new int[] {com.fenlelix.waterpaint.R.attr.brighten};
  public static final int[] verticalAttrs = new int[] {com.fenlelix.waterpaint.R.attr.vertical};
}

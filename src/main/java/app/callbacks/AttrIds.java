package app.callbacks;

/**
 * Each array holds exactly one attribute id.
 */
public final class AttrIds {
  public static final int[] toolbarAttrs = new int[] {com.fenlelix.waterpaint.R.attr.brighten};
  public static final int[] dialogAttrs = new int[] {com.fenlelix.waterpaint.R.attr.vertical};
}

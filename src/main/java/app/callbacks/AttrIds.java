package app.callbacks;

/**
 * Each array holds exactly one attribute id.
 */
public final class AttrIds {
  public static final int[] toolbarAttrs = new int[] {2130969076};
  public static final int[] dialogAttrs = new int[] {2130969079};
}

package app.callbacks;

import com.fenlelix.waterpaint.NewSettingActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import styles.PaintItem;

/**
 * Accepts names ending in lowercase ".xml". The match is case-sensitive, so "A.XML" is rejected.
 */
public final class XmlFileFilter implements FilenameFilter {
   public static final XmlFileFilter INSTANCE = new XmlFileFilter();

   @Override
   public final boolean accept(File directory, String name) {
      ArrayList<PaintItem> styles = NewSettingActivity.styles;
      return name.endsWith(".xml");
   }
}

/*
 * Shared filename filter that accepts names ending in ".xml"; the match is case-sensitive.
 */
package app.callbacks;

import java.io.File;
import java.io.FilenameFilter;

public final class XmlFileFilter implements FilenameFilter {
   public static final XmlFileFilter INSTANCE = new XmlFileFilter();

   @Override
   public final boolean accept(File directory, String name) {
      return name.endsWith(".xml");
   }
}

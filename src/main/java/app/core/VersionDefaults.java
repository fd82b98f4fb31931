/*
 * Supplies the default version, 1.7.10, that Version.CURRENT is set to.
 */
package app.core;

final class VersionDefaults {
   public static final VersionDefaults INSTANCE = new VersionDefaults();

   private VersionDefaults() {
   }

   public static final Version defaultVersion() {
      return new Version(1, 7, 10);
   }
}

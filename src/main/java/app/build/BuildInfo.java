/*
 * Exposes one shared instance whose getter returns a version string, loaded once from BuildVersion
 * when the class initializes.
 */
package app.build;

final class BuildInfo {
   public static final BuildInfo INSTANCE;

   private static String VERSION;

   public final String getVersion() {
      return VERSION;
   }

   private BuildInfo() {
   }

   static {
      BuildInfo instance = new BuildInfo();
      INSTANCE = instance;
      VERSION = BuildVersion.load();
   }
}

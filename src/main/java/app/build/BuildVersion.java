package app.build;

import android.content.Context;

import runtime.AppContext;

/**
 * The app's version name, as the manifest gives it.
 */
final class BuildVersion {
   static String load() {
      Context context = AppContext.Companion.getInstance().getContext();
      try {
         return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      } catch (Exception e) {
         // Any failure gives an empty name, never an exception.
         return "";
      }
   }
}

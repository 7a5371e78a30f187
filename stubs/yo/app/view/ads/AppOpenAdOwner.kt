// Stand-in for the app-open ad: no ad network can be had here, so it never has an ad to show.
package yo.app.view.ads

class AppOpenAdOwner

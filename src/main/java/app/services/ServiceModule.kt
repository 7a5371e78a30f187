/*
 * Builds the app's platform services: each provide method returns a new instance of the
 * implementation this build uses. Where there is a choice, the store flag or a string id picks it.
 * Maps come from Google map controllers, analytics and crash reporting go to Firebase, reviews go
 * through AppReviewLauncher, and remote config uses defaults only. provideServiceProvider hands
 * this module itself to a new ServiceProvider.
 */
package app.services

import android.app.Activity
import android.content.Context
import appupdate.GoogleAppUpdate
import appupdate.RustoreAppUpdate
import features.BuildFeatures
import features.Store
import maps.MapFactory
import update.AppUpdateHandler
import appinfo.AppInfoImpl
import ui.ActivityHelper
import telemetry.Analytics
import telemetry.AppInfo
import telemetry.CrashReporter
import mapview.MapController
import framework.AppReview
import storage.Storage
import purestorage.PureAndroidStorage
import defaultstorage.DefaultStorage
import yo.host.map.YoGoogleMap
import bridge.ServiceProvider
import location.AndroidGeoLocationService
import yo.lib.mp.model.DefaultRemoteConfigSource
import yo.lib.mp.model.RemoteConfigSource
import yo.lib.mp.model.location.GeoLocationService

class ServiceModule {
    /**
     * Each createMap call builds a new YoGoogleMap bound to the given activity.
     */
    class GoogleMapFactory : MapFactory {
        override fun createMap(activity: Activity): MapController {
            return YoGoogleMap(activity)
        }
    }


    fun provideAnalytics(): Analytics {
        return FirebaseAnalyticsTracker()
    }

    fun provideAppReview(): AppReview {
        return AppReviewLauncher()
    }

    /**
     * RuStore builds update through RuStore, the others through Play.
     */
    fun provideNotifier(): AppUpdateHandler {
        if (BuildFeatures.store == Store.RUSTORE) {
            return RustoreAppUpdate()
        }
        return GoogleAppUpdate()
    }

    fun provideCrashReporter(): CrashReporter {
        return CrashlyticsReporter()
    }

    /**
     * Only the exact id "pure_android" selects PureAndroidStorage. Any other id, unknown ones
     * included, gets DefaultStorage.
     */
    fun provideStore(context: Context, id: String): Storage {
        if (id == "pure_android") {
            return PureAndroidStorage(context)
        }
        return DefaultStorage(context)
    }

    fun provideMapFactory(): MapFactory {
        return GoogleMapFactory()
    }

    fun provideAppInfo(): AppInfo {
        return AppInfoImpl()
    }

    fun provideActivityHelper(activity: Activity): ActivityHelper {
        return ActivityHelper(activity)
    }

    /**
     * The context and id are passed through unchanged to AndroidGeoLocationService.
     */
    fun provideGeoLocationService(context: Context, id: String): GeoLocationService {
        return AndroidGeoLocationService(context, id)
    }

    /**
     * Each call builds a separate ServiceProvider, and each holds this same module.
     */
    fun provideServiceProvider(): ServiceProvider {
        return ServiceProvider(this)
    }

    /**
     * No remote config service is reached from this build: the config is its defaults.
     */
    fun provideRemoteConfigSource(): RemoteConfigSource {
        return DefaultRemoteConfigSource()
    }

}

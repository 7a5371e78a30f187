/*
 * Logs analytics about how the app was opened and how it is set up. handleIntent reads the
 * referrer of an incoming intent and logs an "external_link_visit" event with source "web" for
 * http or https referrers and "Google app" for the Google search app, reporting malformed app URIs
 * to the error tracker. trackSettings logs a series of events describing geolocation, weather
 * providers, weather station, landscape choice, sound and alarm clock.
 */
package app.main;

import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;

import app.services.Host;

import com.google.android.gms.appindexing.AndroidAppUri;

import alarm.Alarms;
import features.BuildFeatures;
import location.LocationInfo;
import location.LocationInfos;
import location.LocationSettings;
import tracking.ErrorTracker;
import tracking.EventTracker;
import util.Checks;
import weather.WeatherProviders;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import yo.core.options.AppOptions;
import yo.core.options.OptionsStore;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.landscape.NativeLandscapeIds;
import yo.lib.mp.model.options.SoundOptions;

public class ExternalLinkTracker {
    private final MainFragment host;

    public ExternalLinkTracker(MainFragment host) {
        this.host = host;
    }

    /**
     * Prefers the EXTRA_REFERRER Uri, then falls back to parsing EXTRA_REFERRER_NAME; null when
     * neither extra is set.
     */
    private Uri getReferrerUri(Intent intent) {
        Uri referrerUri = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
        if (referrerUri != null) {
            return referrerUri;
        }

        String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
        if (referrerName != null) {
            try {
                return Uri.parse(referrerName);
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    public void handleIntent(Intent intent) {
        Uri uri = getReferrerUri(intent);
        if (uri == null) return;
        String referrerScheme = uri.getScheme();
        // Referrers without a scheme log nothing.
        if (referrerScheme == null) return;

        // Any http or https host counts as web.
        if (referrerScheme.equals("http") || referrerScheme.equals("https")) {
            Map<String, String> params = new HashMap<>();
            params.put("source", "web");
            EventTracker.logEvent("external_link_visit", params);
            return;
        }
        // Other app packages, including the crawler, log nothing.
        if (referrerScheme.equals("android-app")) {
            try {
                AndroidAppUri appUri = AndroidAppUri.newAndroidAppUri(uri);
                String appPackageName = appUri.getPackageName();
                if ("com.google.android.googlequicksearchbox".equals(appPackageName)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("source", "Google app");
                    EventTracker.logEvent("external_link_visit", params);
                    return;
                }

                if ("com.google.appcrawler".equals(appPackageName)) {
                    return;
                }
            } catch (IllegalArgumentException e) {
                // The URI is attached as a custom key before the report, and the error is not
                // rethrown, so intent handling continues.
                ErrorTracker.setCustomKey("url", uri.toString());
                ErrorTracker.report(e);
            } catch (IllegalStateException e) {
                ErrorTracker.setCustomKey("url", uri.toString());
                ErrorTracker.report(e);
            }
        }
    }

    public void onStop() {
    }

    /**
     * Send settings details
     */
    public void trackSettings() {
        LocationSettings settings = Host.INSTANCE.getModel().getLocationSettings();

        boolean isGeoLocationEnabled = settings.isGeoLocationEnabled();
        {
            Map<String, String> map = new HashMap<>();
            map.put("value", Boolean.toString(isGeoLocationEnabled));
            EventTracker.logEvent("geo_location", map);
        }


        // With no LocationInfo for this id, the provider, station and landscape-selection events
        // are skipped, but the events below still run.
        String id = settings.getSelectedLocationId();

        LocationInfo info = LocationInfos.get(id);
        if (info != null) {
            {
                String providerId = WeatherProviders.INSTANCE.getProviderId(id, "current");
                Map<String, String> map = new HashMap<>();
                map.put("providerId", providerId);
                EventTracker.logEvent("current_provider", map);
            }

            {
                String providerId = WeatherProviders.INSTANCE.getProviderId(id, "forecast");
                Map<String, String> map = new HashMap<>();
                map.put("providerId", providerId);
                EventTracker.logEvent("forecast_provider", map);
            }

            if (info.getWeatherStation() != null) {
                EventTracker.logEvent("weather_station_selected", null);
            }

            {
                Map<String, String> map = new HashMap<>();
                map.put("value", Boolean.toString(AppOptions.wasLandscapeSelected()));
                EventTracker.logEvent("was_landscape_selected", map);
            }
        }

        // The landscape is looked up for "#home", not for the selected id, and must be non-null or
        // contains throws.
        String landscapeId = YoModel.INSTANCE.getLandscapeManager().findLandscapeIdForLocationId("#home");
        boolean isFlavorLandscape = landscapeId.contains("landscape." + BuildFeatures.getFlavor());

        boolean isNativeLandscape = Arrays.asList(NativeLandscapeIds.IDS).indexOf(landscapeId) != -1;
        String reportedId = landscapeId;
        boolean isCustom = false;
        // Example with flavor f: "#random", "" or a native id is reported unchanged;
        // "landscape.f.sea" becomes "picture_repkasoft"; any other id becomes "picture"; the last
        // two count as custom.
        if ("#random".equals(landscapeId)
                || Checks.areEqual(landscapeId, "")
                || isNativeLandscape
        ) {
            // nothing to do
        } else {
            reportedId = (isFlavorLandscape) ? "picture_repkasoft" : "picture";
            isCustom = true;
        }
        // Only after more than 30 launches: 31 logs, 30 does not. The extra event with raw ids
        // fires only for custom landscapes of this flavor, and its locationId is the selected id.
        if (OptionsStore.INSTANCE.getLaunchCount() > 30) {
            Map<String, String> map = new HashMap<>();
            map.put("id", reportedId);
            EventTracker.logEvent("landscapes_30_launches", map);
            if (isCustom && isFlavorLandscape) {
                Map<String, String> map2 = new HashMap<>();
                map2.put("locationId", id);
                map2.put("landscapeId", landscapeId);
                EventTracker.logEvent("repkasoft_landscapes_30_launches", map2);
            }
        }
        // Set on every call, whatever the launch count.
        EventTracker.setUserProperty("landscape", reportedId);

        SoundOptions soundOptions = SoundOptions.INSTANCE;
        // Sound counts as on for any volume above zero.
        boolean isSoundOn = soundOptions.getVolume() > 0;
        Map<String, String> map2 = new HashMap<>();
        map2.put("on", Boolean.toString(isSoundOn));
        EventTracker.logEvent("sound_on", map2);

        // True once any alarm is enabled; the loop stops at the first one, and an empty map leaves
        // it false. Keys must be Strings and values Alarms.Alarm, or the casts throw.
        boolean isAlarmOn = false;
        Map allAlarms = Alarms.INSTANCE.getAlarms();
        Iterator iterator = allAlarms.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Alarms.Alarm alarm = (Alarms.Alarm) allAlarms.get(key);
            if (alarm.isEnabled()) {
                isAlarmOn = true;
                break;
            }
        }

        Map<String, String> map4 = new HashMap<>();
        map4.put("enabled", Boolean.toString(isAlarmOn));
        EventTracker.logEvent("alarm_clock_enabled", map4);
    }
}

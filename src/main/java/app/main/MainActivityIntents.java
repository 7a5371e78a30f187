/*
 * Builds intents for the main activity; the location variant adds locationId, date and time string
 * extras exactly as given.
 */
package app.main;

import android.content.Context;
import android.content.Intent;

import yo.activity.MainActivity;

public abstract class MainActivityIntents {
    public static Intent createMainIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    public static Intent createLocationIntent(Context context, String locationId, String date, String time) {
        Intent intent = createMainIntent(context);
        intent.putExtra("locationId", locationId);
        intent.putExtra("date", date);
        intent.putExtra("time", time);
        return intent;
    }
}

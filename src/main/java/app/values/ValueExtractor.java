/*
 * Reads the weather value of a forecast result as a boxed Float, returning null when the optional
 * value is empty so callers can tell "missing" apart from zero.
 */
package app.values;

import app.data.OptionalValue;
import app.weather.ForecastResult;

public abstract class ValueExtractor {
    private static final Float readValue(ForecastResult result) {
        OptionalValue ov = result.getWeather().value;
        if (ov.isEmpty()) {
            return null;
        }
        return Float.valueOf(ov.getValue());
    }

    public static final Float extractValue(ForecastResult f) {
        return readValue(f);
    }
}

/*
 * Shifts timestamps in raw weather JSON by a computed offset in milliseconds. Both functions copy
 * the input objects into mutable maps and parse times with TimeUtil. They add the offset and write
 * the formatted results back, returning new objects instead of changing the input. The
 * current-weather version anchors on observationTime and a given start time. The forecast version
 * moves the data by whole days toward the local date for an hour offset.
 */
package yo.lib.mp.model.debug

import jsonutil.JsonHelper
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import timeutil.TimeUtil

object DebugWeatherUtil {
    /**
     * The offset is newStartTime minus observationTime.value, and only downloadTime and
     * updateTime.value are shifted. Example: an observation at 10:00 with newStartTime at 12:00
     * gives 7,200,000 ms, so a downloadTime of 09:55 becomes 11:55.
     */
    @JvmStatic
    fun adjustCurrentDomStartTime(
        json: JsonObject,
        newStartTime: Long,
    ) : JsonObject {
        val weatherRawDomBuilder = json.toMutableMap()
        val currentWeatherEventStartTime = TimeUtil.parseTime(JsonHelper.getString(JsonHelper.getObject(json, "observationTime"), "value"))
        val timeOffset = newStartTime - currentWeatherEventStartTime
        JsonHelper.setString(weatherRawDomBuilder, "downloadTime", TimeUtil.formatTime(TimeUtil.parseTime(JsonHelper.getString(json, "downloadTime")) + timeOffset))
        val newUpdateTime = TimeUtil.parseTime(JsonHelper.getString(JsonHelper.getObject(json, "updateTime"), "value")) + timeOffset
        // checkNotNull throws IllegalStateException if updateTime is missing.
        val updateTimeBuilder = checkNotNull(JsonHelper.getObject(json, "updateTime")).toMutableMap()
        JsonHelper.setString(updateTimeBuilder, "value", TimeUtil.formatTime(newUpdateTime))
        weatherRawDomBuilder["updateTime"] = JsonObject(updateTimeBuilder)
        return JsonObject(weatherRawDomBuilder)
    }

    /**
     * Requires intervals with a non-empty interval array, because the first entry's start is read.
     * Also requires downloadTime, updateTime, lastUpdateTime and nextUpdateTime.
     */
    @JvmStatic
    fun adjustForecastDomStartTime(
        json: JsonObject,
        hourOffset: Float,
    ) : JsonObject {
        val weatherRawDomBuilder = json.toMutableMap()
        val intervalsRawDom = checkNotNull(JsonHelper.getObject(json, "intervals"))
        val intervalsBuilder = intervalsRawDom.toMutableMap()
        weatherRawDomBuilder["intervals"] = JsonObject(intervalsBuilder)
        val eventRawDomsUnsafe = checkNotNull(JsonHelper.getArray(intervalsRawDom, "interval"))
        val eventRawDoms = eventRawDomsUnsafe.toMutableList()
        eventRawDoms.clear()
        JsonHelper.setArray(intervalsBuilder, "interval", JsonArray(eventRawDoms))
        val firstEventStartTime = TimeUtil.parseTime(JsonHelper.getString(eventRawDomsUnsafe[0] as JsonObject, "start"))
        // delta is the day start of local now at the hour offset, minus the first interval's day
        // start, minus the offset itself. Example: hourOffset 3 gives 10,800,000 ms; if the two
        // day starts are 2 days (172,800,000 ms) apart, delta is 162,000,000 ms.
        var delta = (hourOffset * 3600000f).toLong()
        delta = TimeUtil.trimToDay(TimeUtil.localNow(hourOffset)) - TimeUtil.trimToDay(firstEventStartTime) - delta
        for (eventRawDom in eventRawDomsUnsafe) {
            eventRawDom as JsonObject
            val startTime = TimeUtil.parseTime(JsonHelper.getString(eventRawDom, "start")) + delta
            val eventBuilder = eventRawDom.toMutableMap()
            JsonHelper.setString(eventBuilder, "start", TimeUtil.formatTime(startTime))
            // Intervals without a finish keep only a shifted start.
            val finishTimeString = JsonHelper.getString(eventRawDom, "finish")
            if (finishTimeString != null) {
                val finishTime = TimeUtil.parseTime(finishTimeString) + delta
                JsonHelper.setString(eventBuilder, "finish", TimeUtil.formatTime(finishTime))
            }
            eventRawDoms.add(JsonObject(eventBuilder))
        }
        // The same delta moves the download, interval finish and update times, so they stay in
        // step with the shifted intervals.
        JsonHelper.setString(weatherRawDomBuilder, "downloadTime", TimeUtil.formatTime(TimeUtil.parseTime(JsonHelper.getString(json, "downloadTime")) + delta))
        val finishTime = TimeUtil.parseTime(JsonHelper.getString(intervalsRawDom, "finish")) + delta
        JsonHelper.setString(intervalsBuilder, "finish", TimeUtil.formatTime(finishTime))
        val newUpdateTime = TimeUtil.parseTime(JsonHelper.getString(JsonHelper.getObject(json, "updateTime"), "value")) + delta
        val updateTimeBuilder = checkNotNull(JsonHelper.getObject(json, "updateTime")).toMutableMap()
        JsonHelper.setString(updateTimeBuilder, "value", TimeUtil.formatTime(newUpdateTime))
        weatherRawDomBuilder["updateTime"] = JsonObject(updateTimeBuilder)
        val lastUpdateTime = TimeUtil.parseTime(JsonHelper.getString(JsonHelper.getObject(json, "lastUpdateTime"), "value")) + delta
        val lastUpdateRawDomBuilder = checkNotNull(JsonHelper.getObject(json, "lastUpdateTime")).toMutableMap()
        JsonHelper.setString(lastUpdateRawDomBuilder, "value", TimeUtil.formatTime(lastUpdateTime))
        weatherRawDomBuilder["lastUpdateTime"] = JsonObject(lastUpdateRawDomBuilder)
        val nextUpdateTime = TimeUtil.parseTime(JsonHelper.getString(JsonHelper.getObject(json, "nextUpdateTime"), "value")) + delta
        val nextUpdateRawDomBuilder = checkNotNull(JsonHelper.getObject(json, "nextUpdateTime")).toMutableMap()
        JsonHelper.setString(nextUpdateRawDomBuilder, "value", TimeUtil.formatTime(nextUpdateTime))
        weatherRawDomBuilder["nextUpdateTime"] = JsonObject(nextUpdateRawDomBuilder)
        return JsonObject(weatherRawDomBuilder)
    }
}

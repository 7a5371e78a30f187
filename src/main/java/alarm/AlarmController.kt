package alarm

/**
 * The app's alarm clocks.
 */
class AlarmController

/*
 * Decides whether the ongoing notification runs as a foreground service or through the shared
 * resource controller inside the app process. Every entry point (activity start, boot, host start,
 * options, permission, alarm, start failure) ends in updateServiceState with a canRun flag and a
 * reason string. That method works out the wanted state (isStarting) and whether the service route
 * is open. If a service is already launched, syncService reconciles it; otherwise it either
 * launches the service or starts and stops the shared controller directly. serviceLaunched records
 * that a launch was requested, serviceRunning holds the last published state, and stateChanged
 * fires when serviceRunning flips.
 */
package yo.host.service

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import runtime.AppContext
import base.Command
import platform.ActivityProvider
import common.AppFlags
import runtime.AppLogger
import controllers.BaseServiceController
import device.DeviceChecks
import errors.ErrorChecks
import util.Checks
import tracking.ErrorTracker
import rs.core.event.Signal
import rs.core.p
import rs.core.severe
import rs.core.task.Task
import rs.core.task.TaskGroup
import app.services.Host
import state.AppState
import weather.WeatherIcon
import weather.WeatherLoad
import yo.lib.mp.model.YoModel

class OngoingNotificationController : BaseServiceController() {
  /**
   * Last published value of isStarting; stateChanged fires only when this changes.
   */
  private var serviceRunning = false

  /**
   * Set before the start request is made; a background start that throws clears it again.
   */
  private var serviceLaunched = false

  /**
   * Set only by onServiceStartFailed and cleared nowhere in this class, so once true it closes the
   * third route of the service gate in updateServiceState for good.
   */
  private var lastStartFailed: Boolean = false

  val stateChanged = Signal<Any?>()

  /**
   * If the shared controller is not running, the callback runs at once with nothing loaded;
   * otherwise current weather and, where supported, forecast icons load in one task group and the
   * callback runs when the group finishes. checkNotNull throws if Host has no shared controller.
   */
  private fun loadWeatherFromCache(callback: () -> Unit) {
    p("loadWeatherFromCache()")
    val sharedResourceController = checkNotNull(Host.sharedResourceController)
    if (!sharedResourceController.running) {
      callback.invoke()
      return
    }
    val model = sharedResourceController.getModelHolder().getModel()
    val tg = TaskGroup()
    tg.add(WeatherLoad.LoadTask(model.weather.current))
    if (DeviceChecks.isWeatherSupported()) {
      tg.add(WeatherIcon.LoadTask(model.weather.forecast))
    }
    tg.setOnFinishCallbackFun { e: Task ->
      onWeatherLoaded(callback, e)
    }
    tg.start()
  }

  /**
   * Runs the callback whatever the outcome of the task group.
   */
  private fun onWeatherLoaded(callback: () -> Unit, e: Task) {
    p("Weather loaded from cache")
    callback.invoke()
  }

  /**
   * The flag is set before the isRunning check, so a service that is already running also counts
   * as launched, and later calls do nothing until stopService or a failed start clears the flag.
   */
  private fun startService() {
    if (serviceLaunched) return
    serviceLaunched = true
    val context = AppContext.instance.context
    if (OngoingNotificationService.isRunning) {
      p(TAG, "OngoingNotificationService is already running")
      return
    }

    val serviceIntent = Intent(context, OngoingNotificationService::class.java)
    ContextCompat.startForegroundService(context, serviceIntent)
  }

  /**
   * Only a boot or alarm start on API 31 and above is wrapped in the try; every other start calls
   * startService directly and lets exceptions propagate.
   */
  private fun startServiceWithReason(reason: String) {
    val context = AppContext.instance.context
    val bootOrAlarm = reason == "boot" || reason == "alarm"

    if(Build.VERSION.SDK_INT >= 31 && bootOrAlarm) {
      AppLogger.e(TAG, "starting service, bootOrAlarm")
      try {
        startService()
        if (reason == "alarm") {
          ErrorTracker.report(RuntimeException("Successfully started service from alarm"))
        }
      } catch (x: IllegalStateException) {
        severe(x)
        if (reason == "alarm") {
          ErrorTracker.report(RuntimeException("Problem starting service from alarm"))
        } else {
          ErrorTracker.report(x)
          if (ErrorChecks.isBackgroundStartError(x)) {
            OngoingNotificationServiceReceiver.scheduleAlarm(context)
          }
        }
        // Nothing was launched, so a later call (the retry alarm's) starts the service again.
        serviceLaunched = false
        serviceRunning = false
      }
    } else {
      AppLogger.e(TAG, "starting service, regular")
      startService()
    }
  }

  /**
   * Clearing the flag before the stop request lets a later startService launch the service again.
   */
  private fun stopService() {
    AppLogger.log("stopping service")
    if (!serviceLaunched) return
    serviceLaunched = false
    val context = AppContext.instance.context
    val serviceIntent = Intent(context, OngoingNotificationService::class.java)
    context.stopService(serviceIntent)
  }

  private fun updateServiceState(
    canRun: Boolean,
    reason: String
  ) {
    val host = Host
    val sharedResourceController = checkNotNull(host.sharedResourceController)
    val isStoreVersion = AppFlags.isStoreVersion
    // isStarting needs all of these: not the store build, options not yet loaded or the ongoing
    // notification enabled, no current activity, access granted, and the app active.
    val isStarting = !isStoreVersion &&
      (YoModel.options.isLoaded() == false || DeviceChecks.isOngoingNotificationEnabled()) && ActivityProvider.get() == null &&
      Checks.hasAccess(AppContext.instance.context) && AppState.isActive
    val androidVersion = Build.VERSION.SDK_INT
    p(TAG,
      "updateServiceState: reason=$reason," +
        " isStarting=$isStarting," +
        " optionsLoaded=${YoModel.options.isLoaded()}," +
        " isLastServiceStartUnexpectedFailure=${lastStartFailed}," +
        " isInForeground=$canRun"
    )
    val context = AppContext.instance.context
    // The service may be started directly on Android 11 and lower, on Android 13 and lower in the foreground,
    // or in the foreground with background and coarse or fine location access granted
    val hasBackgroundLocationPermission = androidVersion <= Build.VERSION_CODES.R ||
      androidVersion <= Build.VERSION_CODES.TIRAMISU && canRun ||
      !lastStartFailed && canRun &&
      ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
        PackageManager.PERMISSION_GRANTED &&
      (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED)

    // Once a launch was requested, the service gate is not checked again; syncService alone
    // decides whether the service stays up.
    if (serviceLaunched) {
      syncService(isStarting, reason)
      if (serviceRunning != isStarting) {
        serviceRunning = isStarting
        stateChanged.dispatch(null)
      }
      return
    }
    // The gate is closed and the host has not finished loading: load it first, then run this same
    // method again with the same arguments.
    if (!hasBackgroundLocationPermission && !host.isLoadFinished()) {
      host.startLoad(object : Command() {
        override fun run() {
          updateServiceState(canRun, reason)
        }
      })
      return
    }
    // Throws IllegalStateException if the flag is set; this holds because the launched case
    // returned above.
    check(!serviceLaunched)
    if (hasBackgroundLocationPermission) {
      p("canLaunchService, b=$isStarting")
      if (!isStarting) {
      } else {
        // The in-process controller is stopped before the service is requested.
        if (sharedResourceController.running) {
          sharedResourceController.stop()
        }
        startServiceWithReason(reason)
      }
    } else {
      // With no service route, the shared controller is started or stopped in process to match
      // isStarting.
      updateStandaloneController(isStarting)
    }
    if (serviceRunning != isStarting) {
      serviceRunning = isStarting
      stateChanged.dispatch(null)
    }
    return
  }

  /**
   * b is the wanted state. When it already equals serviceLaunched and is true, the controller is
   * refreshed, or, if it is not running, the problem is reported and the controller is restarted
   * after the host loads. A false b stops the controller first and then the service.
   */
  private fun syncService(b: Boolean, reason: String) {
    if (serviceLaunched == b) {
      if (b) {
        val controller = checkNotNull(Host.sharedResourceController)
        if (controller.running) {
          controller.update()
        } else {
          ErrorTracker.reportMessage("Controller is NOT running unexpectedly," +
            " while the service is up." +
            " Try to restart the controller." +
            " Otherwise notification is stuck with no updates.")
          Host.getInstance().startLoad(object : Command() {
            override fun run() {
              // Checked again when the load finishes, because the service may have been stopped or
              // the controller started in the meantime.
              if (serviceLaunched && !controller.running) {
                controller.start()
              }
            }
          })
        }
      }
      return
    }
    if (b) {
      startServiceWithReason(reason)
    } else {
      val controller = Host.sharedResourceController
      if (controller != null && controller.running) controller.stop()
      stopService()
    }
  }

  /**
   * When the controller already matches b, a running one is only refreshed with update; otherwise
   * it is started or stopped.
   */
  private fun updateStandaloneController(b: Boolean) {
    val controller = checkNotNull(Host.sharedResourceController)
    p("updateStandalone(), b=${b}, controller.isRunning=${controller.running}")
    if (controller.running == b) {
      if (b) controller.update()
      return
    }

    if (b) {
      controller.start()
    } else {
      controller.stop()
    }
  }

  override fun onActivityStart() {
    p(TAG, "onActivityStart()")
    // Cached weather is loaded before the state update, so a running controller has data when the
    // service logic runs.
    loadWeatherFromCache { this.updateServiceState(true, "activity") }
  }

  fun getServiceRunning(): Boolean = serviceRunning

  fun getServiceLaunched(): Boolean = serviceLaunched

  fun onBootCompleted() {
    p(TAG, "onBootCompleted()")
    updateServiceState(true, "boot")
  }

  fun onHostStart() {
    p(TAG, "onHostStart()")
    updateServiceState(false, "host")
  }

  fun onOptionsChanged() {
    updateForOptions()
  }

  fun updateForOptions() {
    updateServiceState(true, "options")
  }

  fun onPermissionChanged() {
    updateServiceState(true, "permission")
  }

  /**
   * Handle unexpected failure to start the service.
   */
  fun onServiceStartFailed() {
    // Set before the update, so this call and every later one see the failed start in the service
    // gate.
    lastStartFailed = true
    updateServiceState(false, "serviceStartFailedUnexpectedly")
  }

  fun onStartServiceAlarm() {
    p(TAG, "onStartServiceAlarm")
    updateServiceState(true, "alarm")
  }

  fun onWeatherDownloadWorkerSuccess() {
    // Only logs; the service state is left alone.
    p("onWeatherDownloadWorkerSuccess()")
  }

  companion object {
    private const val TAG = "OngoingNotifications"
  }
}

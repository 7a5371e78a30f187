package tm

import android.content.Context
import java.util.concurrent.Executor

/**
 * Formats the places' local times in the user's date format, on the given thread.
 */
class DateFormatPresenter(context: Context, thread: Executor)

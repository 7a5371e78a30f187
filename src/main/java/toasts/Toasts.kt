package toasts

import android.widget.Toast
import status.StatusMessage

/**
 * Errors show longer.
 */
fun durationOf(kind: StatusMessage.Kind): Int = if (kind == StatusMessage.Kind.ERROR) Toast.LENGTH_LONG else Toast.LENGTH_SHORT

package purestorage

import android.content.Context
import storage.Storage

/**
 * The app's files through the plain Android file APIs.
 */
class PureAndroidStorage(val context: Context) : Storage

package defaultstorage

import android.content.Context
import storage.Storage

/**
 * Keeps the context it is given as a property.
 */
class DefaultStorage(val context: Context) : Storage

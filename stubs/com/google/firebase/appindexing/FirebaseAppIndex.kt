// Stand-in for Firebase App Indexing (not served): the index is kept on the device, by url, and sent nowhere.
package com.google.firebase.appindexing

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class Indexable internal constructor(val name: String, val url: String)

class Action internal constructor(val name: String, val url: String)

class FirebaseAppIndex private constructor() {
    val indexables = LinkedHashMap<String, Indexable>()

    fun update(vararg items: Indexable): Task<Void> {
        for (item in items) indexables[item.url] = item
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseAppIndex()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAppIndex = instance
    }
}

/**
 * The user's actions in progress, such as viewing a page.
 */
class FirebaseUserActions private constructor() {
    val started = ArrayList<Action>()

    fun start(action: Action): Task<Void> {
        started.add(action)
        return Tasks.forResult(null)
    }

    fun end(action: Action): Task<Void> {
        started.remove(action)
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseUserActions()

        @JvmStatic
        fun getInstance(context: Context): FirebaseUserActions = instance
    }
}

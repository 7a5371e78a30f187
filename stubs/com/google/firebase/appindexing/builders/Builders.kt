// Stand-in for Firebase App Indexing's builders (not served).
package com.google.firebase.appindexing.builders

import com.google.firebase.appindexing.Action
import com.google.firebase.appindexing.Indexable

object Indexables {
    @JvmStatic
    fun digitalDocumentBuilder() = DigitalDocumentBuilder()
}

class DigitalDocumentBuilder {
    private var name = ""
    private var url = ""

    fun setName(name: String) = apply { this.name = name }

    fun setUrl(url: String) = apply { this.url = url }

    /**
     * Nothing is checked here; Firebase's build() throws when the name or url was never set.
     */
    fun build(): Indexable = Indexable(name, url)
}

object Actions {
    @JvmStatic
    fun newView(name: String, url: String): Action = Action(name, url)
}

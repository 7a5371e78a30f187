/*
 * Shows a read-only list of commenter names from the options root, chosen by the list type extra.
 */
package yo.host.ui.options.comments

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import app.services.Host
import app.ui.BaseActivity
import commentsui.BlockedCommentersExtras
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonPrimitive
import locale.Strings
import yo.lib.mp.model.YoModel

/**
 * The commenters the user blocked, or, with LIST_TYPE_BANNED, those banned, as the options keep them.
 */
class BlockedCommentersActivity : BaseActivity(Host.appReadiness) {
    override fun onHostCreated(savedState: Bundle?) {
        // A missing extra means "blocked"; the type also builds the key, so "blocked" reads
        // "blockedCommenters".
        val type = intent.getStringExtra(BlockedCommentersExtras.EXTRA_LIST_TYPE) ?: "blocked"
        title = Strings.translate(if (type == BlockedCommentersExtras.LIST_TYPE_BANNED) "Banned accounts" else "Blocked accounts")
        // A key that is absent or not a JSON array gives an empty list.
        val names = (YoModel.options.root[type + "Commenters"] as? JsonArray)?.map { it.jsonPrimitive.content } ?: emptyList()
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        setContentView(list)
    }
}

package yo.lib.mp.model.landscape.saf

import android.provider.DocumentsContract
import runtime.AppContext
import yo.lib.mp.model.landscape.LandscapeDiskRepository
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.storage.YoStorage

/**
 * The user's landscapes in the shared folder that the user granted (Storage Access Framework).
 */
class LandscapeSafRepository : LandscapeDiskRepository {
    /**
     * The landscapes at the top of the granted folder: each document's Uri, with its name.
     */
    fun findLandscapes(): Map<String, String> {
        val tree = YoStorage.landscapeStorage.treeUri ?: return emptyMap()
        val children = DocumentsContract.buildChildDocumentsUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))
        val columns = arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME)
        val cursor = AppContext.instance.context.contentResolver.query(children, columns, null, null, null) ?: return emptyMap()
        return cursor.use {
            generateSequence { if (it.moveToNext()) DocumentsContract.buildDocumentUriUsingTree(tree, it.getString(0)).toString() to it.getString(1) else null }.toMap()
        }
    }
}

/*
 * Builds this app's product page address from its package name, for the store the build targets;
 * any store not matched gets the default store's page.
 */
package yo.lib.mp.model

import features.BuildFeatures
import features.Store
import runtime.AppContext

object StoreUtil {
    fun getProductPageUrl(): String {
        val packageName = AppContext.instance.context.packageName
        return when (BuildFeatures.store) {
            Store.RUSTORE -> "https://www.rustore.ru/catalog/app/$packageName"
            Store.HUAWEI -> "https://appgallery.huawei.com/app/$packageName"
            else -> "https://play.google.com/store/apps/details?id=$packageName"
        }
    }
}

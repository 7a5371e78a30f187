/*
 * The stores the app can be built for, with PLAY_STORE as BuildFeatures' default.
 */
package features

enum class Store {
    PLAY_STORE,
    RUSTORE,
    HUAWEI,
    APPBAZAR,
    BETA,
    FIREBASE,
}

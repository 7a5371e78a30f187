// Stand-in for the RuStore billing SDK's product types (the SDK is not served).
package ru.rustore.sdk.billingclient.impl.domain.model

enum class UnauthorizedProductType {
    UNKNOWN,
}

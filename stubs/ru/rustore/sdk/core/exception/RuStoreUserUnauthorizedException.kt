// Stand-in for the RuStore SDK's error type of the same name (the SDK is not served).
package ru.rustore.sdk.core.exception

class RuStoreUserUnauthorizedException : RuStoreException("RuStoreUserUnauthorizedException")

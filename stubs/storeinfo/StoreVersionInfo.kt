// Stand-in for the RuStore SDK's store app version (the SDK is not served).
package storeinfo

class StoreVersionInfo

// Stand-in for the OK Tracer SDK's settings type (the SDK is not served).
package tracer

interface TracerSettings

/* Stand-in for ConnectionResult of Google Play services (see GoogleApiClient): the app only names the type. */
package com.google.android.gms.common;

public final class ConnectionResult {
}

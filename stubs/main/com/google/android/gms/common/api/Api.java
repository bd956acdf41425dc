/* Stand-in for Api of Google Play services (see GoogleApiClient): names a service a client asks for. */
package com.google.android.gms.common.api;

public final class Api {
}

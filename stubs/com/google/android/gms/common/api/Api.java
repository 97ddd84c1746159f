// Stand-in for the Google Play services class Api.
package com.google.android.gms.common.api;

public final class Api {
}

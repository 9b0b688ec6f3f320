// Stand-in for com.google.android.gms.common.api.Api (Google Play services base, not available
// here): only a key for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api<O> {
}

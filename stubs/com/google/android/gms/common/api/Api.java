// Stand-in for com.google.android.gms.common.api.Api (Google Play services base, not available
// here): only a named key for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

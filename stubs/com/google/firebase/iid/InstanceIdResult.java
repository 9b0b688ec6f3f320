// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase Instance ID, not available here).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

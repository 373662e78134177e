/* Stand-in for Firebase's instance id result (Firebase's servers are not here). */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

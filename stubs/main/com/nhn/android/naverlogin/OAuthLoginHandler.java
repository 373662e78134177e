/* Stand-in for the Naver login SDK's result handler (Naver's app and servers are not here). */
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}

/*
 * Hands each install-referrer broadcast first to the Stove handling inherited from the parent
 * receiver, then to a new Kochava ReferralReceiver, so both SDKs receive the same intent.
 */
package com.caltabex.plugins.kochava;

import android.content.Context;
import android.content.Intent;

import com.kochava.base.ReferralReceiver;
import com.caltabex.plugins.stove.StoveInstallReceiver;

/**
 * @Description : StoveInstall Receive
 * 		      This is after First Install Recive
 */

public class KochavaInstallReceiver extends StoveInstallReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		ReferralReceiver kochavaInstaller = new ReferralReceiver();
		if(kochavaInstaller != null)
			kochavaInstaller.onReceive(context, intent);
	}

}

/*
 * Receives the install-referrer broadcast and passes the intent to a new Stove SDK
 * ReferrerReceiver; subclasses call this first and then add their own handlers.
 */
package com.caltabex.plugins.stove;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvozo.stovesdkcore.receiver.ReferrerReceiver;

/**
 * @Description : StoveInstall Receive
 * 		      This is after First Install Recive
 */

public class StoveInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ReferrerReceiver stoveInstaller = new ReferrerReceiver();
		if(stoveInstaller != null)
			stoveInstaller.onReceive(context, intent);
	}

}

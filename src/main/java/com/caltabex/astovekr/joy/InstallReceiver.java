/*
 * Receives broadcasts and hands each one, unchanged, to the shared CaltabexInstallReceiver
 * handling, adding no work of its own.
 */
package com.caltabex.astovekr.joy;

import android.content.Context;
import android.content.Intent;

import com.caltabex.plugins.common.CaltabexInstallReceiver;

public class InstallReceiver extends CaltabexInstallReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}

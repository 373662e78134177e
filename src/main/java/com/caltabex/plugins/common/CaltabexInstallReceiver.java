package com.caltabex.plugins.common;

import com.caltabex.plugins.kochava.KochavaInstallReceiver;

/**
 * The install-referrer receiver of the plugins: the broadcast reaches Stove's and Kochava's
 * receivers through it.
 */
public class CaltabexInstallReceiver extends KochavaInstallReceiver {
}

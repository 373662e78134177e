package com.fenvozo.stovesdkcore;

import android.os.Environment;

public class StoveDefine {

	/**
	 * Root of the external storage; the SDK keeps its shared files below it.
	 */
	public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
}

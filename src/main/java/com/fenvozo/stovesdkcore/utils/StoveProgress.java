/*
 * Keeps at most one StoveProgressDialog in a static field. createProgressBar builds, configures
 * and shows it, and destroyProgressBar dismisses it and clears the field so the next create builds
 * a fresh one. While a dialog is held, further create calls do nothing, so each create must be
 * paired with a destroy.
 */
package com.fenvozo.stovesdkcore.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class StoveProgress {
    private static final String TAG = "StoveProgress";
    private static StoveProgressDialog mStoveProgressDialog = null;
    
    public static void createProgressBar (Context ctx, boolean isTouchable) {
        StoveLogger.d(TAG, "createProgressBar");
        // This guard keeps a single instance. A null context, or a dialog already held, makes the
        // call a no-op.
        if (mStoveProgressDialog == null && ctx != null) {
            mStoveProgressDialog = new StoveProgressDialog(ctx); 
            // When touchable, the dialog can be cancelled. When not, it cannot, and
            // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind. Both
            // branches fill the screen without dimming.
            if (isTouchable) {
            	mStoveProgressDialog.setCancelable(true);                
                mStoveProgressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                mStoveProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                mStoveProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            } else {
            	mStoveProgressDialog.setCancelable(false);
                mStoveProgressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                mStoveProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                mStoveProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            mStoveProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The dialog is shown only for an Activity that is not finishing. For other contexts
            // it is still built and stored, and it blocks later creates until destroyProgressBar
            // runs.
            if (ctx != null && ctx instanceof Activity) {
                if (!((Activity)ctx).isFinishing()) {
                    mStoveProgressDialog.show();    
                } 
            }
            
        }
    }
    
    public static void destroyProgressBar () {
    	StoveLogger.d(TAG, "destroyProgressBar");
    	if (mStoveProgressDialog != null) {
    		if (mStoveProgressDialog.isShowing()) {
    			mStoveProgressDialog.dismiss();
    		}
    		
    		// Clearing the field lets the next createProgressBar build a new dialog.
    		mStoveProgressDialog = null;
    	}
    }
}

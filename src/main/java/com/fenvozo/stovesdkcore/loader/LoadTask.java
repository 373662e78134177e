/*
 * Runs a subclass's request on an AsyncTask worker thread and reports the outcome to one
 * OnLoadListener on the main thread. doInBackground calls onTask, and while it runs a subclass may
 * call loadFail to record an error code and message. onPostExecute then reports onLoadFail when a
 * message was recorded and onLoadSuccess with the returned value otherwise. Cancellation goes
 * through onCancelled, which reports code 39003 only for ValidateOrderLoader tasks and reports
 * nothing for any other task. Without a listener nothing is reported, and the result is at most
 * logged.
 */
package com.fenvozo.stovesdkcore.loader;

import android.os.AsyncTask;

import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.PopupAdsListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListManualInfo;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public abstract class LoadTask<T> extends AsyncTask<Void, Void, T> {
	private final String TAG = LoadTask.class.getSimpleName();

	protected OnLoadListener<T> mLoadListener = null;

	/**
	 * Defaults to -1 and is only passed on when errorMessage is non-null, so it has no effect
	 * unless loadFail was called.
	 */
	private int errorCode = -1;

	/**
	 * A non-null value marks the task as failed and is the only switch between onLoadFail and
	 * onLoadSuccess.
	 */
	private String errorMessage = null;

	/**
	 * @param l
	 */
	public LoadTask(OnLoadListener<T> l) {
		mLoadListener = l;
	}

	/**
	 * @param eCode
	 * @param eMessage
	 */
	protected void loadFail(int eCode, String eMessage) {
		errorCode = eCode;
		errorMessage = eMessage;
	}

	@Override
	protected T doInBackground(Void... params) {
		// With no listener to receive a result, the request is not run at all.
		if (mLoadListener == null) {
			StoveLogger.d(TAG, "doInBackground(), listener is null.");
			return null;
		}
		return onTask();
	}

	public abstract T onTask();

	@Override
	protected void onPostExecute(T result) {
		if (mLoadListener == null) {
			StoveLogger.d(TAG, "onPostExecute(), listener is null.");
			// Only the code and message of the listed result types are logged; a result of any
			// other type is dropped without a log line.
			if (result != null) {
				if (result instanceof BaseResult) {
					StoveLogger.d(TAG, "onPostExecute(), result(extends BaseResult) -> code : " +
							((BaseResult) result).getReturn_code() +
							", msg : " + ((BaseResult) result).getReturn_message());
				} else if (result instanceof PopupAdsListInfo) {
					StoveLogger.d(TAG, "onPostExecute(), result(PopupAdsListInfo) -> code : " +
							((PopupAdsListInfo) result).getReturn_code() +
							", msg : " + ((PopupAdsListInfo) result).getReturn_message());
				} else if (result instanceof PopupNoticeListInfo) {
					StoveLogger.d(TAG, "onPostExecute(), result(PopupNoticeListInfo) -> code : " +
							((PopupNoticeListInfo) result).getReturn_code() +
							", msg : " + ((PopupNoticeListInfo) result).getReturn_message());
				} else if (result instanceof PopupNoticeListManualInfo) {
					StoveLogger.d(TAG, "onPostExecute(), result(PopupNoticeListManualInfo) -> code : " +
							((PopupNoticeListManualInfo) result).getReturn_code() +
							", msg : " + ((PopupNoticeListManualInfo) result).getReturn_url());
				} else if (result instanceof StoveHttpResponse) {
					StoveLogger.d(TAG, "onPostExecute(), result(StoveHttpResponse) -> code : " +
							((StoveHttpResponse) result).getReturnCode() +
							", msg : " + ((StoveHttpResponse) result).getReturnMessage());
				}
			}
			return;
		}

		if (isCancelled()) {
			StoveLogger.d(TAG, "onPostExecute(), isCancelled.");

			// A message recorded by loadFail takes precedence over the generic "Task canceled"
			// text.
			String msg = errorMessage;
			if (StoveUtils.isNull(msg)) {
				StoveLogger.d(TAG, "onPostExecute(), errorMessage is null.");
				msg = "Task canceled";
			}

			if (this instanceof ValidateOrderLoader) {
				StoveLogger.d(TAG, "onPostExecute(), cancelled task is 'ValidateOrderLoader'.");
				mLoadListener.onLoadFail(39003, msg);
			} else {
				StoveLogger.d(TAG, "onPostExecute(), isCancelled and do nothing for safety.");
			}
			return;
		}

		// A null result with no recorded error still goes to onLoadSuccess, so listeners must
		// accept null.
		if (errorMessage != null) {
			mLoadListener.onLoadFail(errorCode, errorMessage);
		} else {
			mLoadListener.onLoadSuccess(result);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			free();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Runs from finalize when the task is garbage-collected, dropping the listener and message
	 * references.
	 */
	private void free() {
		mLoadListener = null;
		errorMessage = null;
	}

	@Override
	protected void onCancelled() {
		StoveLogger.d(TAG, "onCancelled()");
		if (mLoadListener == null) {
			StoveLogger.d(TAG, "onCancelled(), listener is null.");
			return;
		} else {
			if (this instanceof ValidateOrderLoader) {
				StoveLogger.d(TAG, "onCancelled(), cancelled task is 'ValidateOrderLoader'.");
				mLoadListener.onLoadFail(39003, "Task canceled");
			} else {
				StoveLogger.d(TAG, "onPostExecute(), isCancelled and do nothing for safety.");
			}
			super.onCancelled();
		}
	}

	/**
	 * AsyncTask's default implementation forwards to onCancelled(), so the listener handling there
	 * covers this path too.
	 */
	@Override
	protected void onCancelled(T result) {
		StoveLogger.d(TAG, "onCancelled(T result)");
		super.onCancelled(result);
	}

	public interface OnLoadListener<T> {
		public void onLoadSuccess(T resultObject);

		public void onLoadFail(int errorCode, String errorMessage);
	}
}

/*
 * Signs in through a separate companion app. requestTempCode checks that the app is installed,
 * fetches a temporary code from the server, and launches the app with a URI carrying that code and
 * the device and game details. The app's reply arrives in onActivityResult, where an authcode is
 * traded for a refresh token by requestAuthcodeLogin and then passed to the inherited
 * refresh-token login and processLogin. Failures go through notifyResult. It either publishes a
 * result and finishes the Activity in login-module mode, or shows an alert. The static
 * APP_PACKAGE, chosen by setAppPackage, is shared by the install check and the launch intent.
 */
package com.fenvozo.stovesdkcore.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONObject;

public class AppAuthPresenter extends SocialLoginPresenter {

  private static final String TAG = AppAuthPresenter.class.getSimpleName();

  /**
   * Static and mutable so setAppPackage can point every instance at a stage-specific build of the
   * companion app. It must be set before requestTempCode runs, because both the install check and
   * the launch intent read it.
   */
  public static String APP_PACKAGE = "com.fenvozo.mstove.google";

  private static final String APP_SCHEME = "mstove://slogin?authorization=";

  /**
   * Matched in onActivityResult to pick the companion app's reply out of other activity results,
   * which the superclass handles first.
   */
  private static final int REQ_APP_AUTH = 900;

  public AppAuthPresenter(Activity context) {
    super(context);

    mListener = mDefaultSocialLoginListener;
  }

  @Override
  public void setRequestId(String requestId) {
    mRequestId = requestId;
  }

  public void requestTempCode() {
    // If the app is missing, the code shows a toast and, in login-module mode, closes the hosting
    // Activity. It then returns without sending a request and without notifying any result.
    if (!StoveUtils.isInstalled(mContext, APP_PACKAGE)) {
      StoveToast.showToast(mContext, "Not installed StoveApp.");
      if (isLoginModule) {
        if (mContext instanceof Activity) {
          ((Activity) mContext).finish();
        }
      }

      return;
    }

    final String marketGameId = mContext.getPackageName();
    Bundle params = new Bundle();
    params.putString("device_id", StoveUtils.getDeviceId(mContext));
    params.putString("market_game_id", marketGameId);
    params.putString("game_version", StoveUtils.getAppVersion(mContext));
    // Digest of the signing certificate from getHashKey, or an empty string if the lookup failed.
    params.putString("key_hash", getHashKey());

    JsonObjectRequest request = StoveUtils.newStoveRequest(mContext,
        StoveURL.STOVE_SERVER_API_TEMPCODE,
        params,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            // Removes the progress bar shown just before the request was queued; the error path
            // does the same.
            StoveProgress.destroyProgressBar();

            int returnCode = response.optInt("return_code");
            if (returnCode == 0) {
              String tempCode = response.optString("tempcode");

              JSONObject jsonParam = new JSONObject();
              try {
                jsonParam.put("tempcode", tempCode);
                jsonParam.put("device_id", StoveUtils.getDeviceId(mContext));
                jsonParam.put("market_game_id", mContext.getPackageName());
                jsonParam.put("game_id", OnlineSetting.getInstance().getGameId());
                jsonParam.put("game_version", StoveUtils.getAppVersion(mContext));
              } catch (Exception e) {
                StoveLogger.e(TAG, "");
              }

              try {
                StoveLogger.i(TAG, "AppAuth Request Params : " + jsonParam.toString());
                // The JSON payload is URL-encoded as UTF-8 and appended to the scheme so it
                // travels as one query value. setPackage then limits the intent to APP_PACKAGE.
                Uri uri = Uri.parse(APP_SCHEME + URLEncoder.encode(jsonParam.toString(), "UTF-8"));
                StoveLogger.i(TAG, "AppAuth Request Uri : " + uri);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(APP_PACKAGE);
                ((Activity) mContext).startActivityForResult(intent, REQ_APP_AUTH);
                // Reached only after the launch succeeds, so the failure reporting below is
                // skipped.
                return;
              } catch (Exception e) {
                StoveLogger.e(TAG, "", e);
              }
            }

            if (mContext instanceof Activity) {
              String returnMessage = response.optString("return_message");
              if (TextUtils.isEmpty(returnMessage)) {
                returnMessage = mContext.getString(com.fenvozo.stovesdk.R.string.common_ui_label_networkcontents);
              }

              // A zero code can reach this line only when building or starting the launch intent
              // threw. It is mapped to -1 so the caller never sees success. Example: the server
              // returns 0, startActivityForResult throws, and notifyResult receives (-1, message).
              notifyResult(returnCode == 0 ? -1 : returnCode, returnMessage);
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            StoveProgress.destroyProgressBar();

            if (mContext instanceof Activity) {
              // 39001 is reported for any Volley transport or HTTP error, together with the
              // generic network message.
              notifyResult(39001,
                  mContext.getString(com.fenvozo.stovesdk.R.string.common_ui_label_networkcontents));
            }
          }
        });

    // newStoveRequest can return null. In that case nothing is queued and no progress bar appears.
    if (request != null) {
      StoveProgress.createProgressBar(mContext, true);
      request.setTag(TAG);
      mQueue.add(request);
    }
  }

  @SuppressWarnings("deprecation")
  private String getHashKey() {
    String key = "";
    try {
      PackageInfo info = mContext.getPackageManager().getPackageInfo(
          mContext.getPackageName(), PackageManager.GET_SIGNATURES);
      // Each signature overwrites key, so with several signatures only the digest of the last one
      // is returned.
      for (Signature signature : info.signatures) {
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        key = Base64.encodeToString(md.digest(), Base64.DEFAULT);

        // Base64.DEFAULT adds line breaks, and stripping them keeps the hash a single-line request
        // parameter.
        key = key.replaceAll("\\n", "");
      }
    } catch (Exception e) {
      StoveLogger.e(TAG, "Get Error Hashkey", e);
    }

    return key;
  }

  /**
   * Second step of the flow: it sends the authcode from the companion app to the server in
   * exchange for a refresh token.
   */
  public void requestAuthcodeLogin(String authcode, final int loginType) {
    Bundle params = new Bundle();
    params.putString("device_id", StoveUtils.getDeviceId(mContext));
    params.putString("authcode", authcode);
    params.putString("market_game_id", mContext.getPackageName());
    params.putString("game_version", StoveUtils.getAppVersion(mContext));
    params.putInt("login_type", loginType);

    JsonObjectRequest request = StoveUtils.newStoveRequest(mContext,
        StoveURL.STOVE_SERVER_API_AUTHCODE,
        params,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            StoveProgress.destroyProgressBar();
            int returnCode = response.optInt("return_code");
            if (returnCode == 0) {
              String refreshToken = response.optString("refresh_token");
              // A zero code with an empty refresh token falls through and is reported as -1. The
              // login type is stored only once a token is present.
              if (!TextUtils.isEmpty(refreshToken)) {
                StoveShare.setLoginType(mContext, loginType);
                // Chains into the superclass refresh-token login. Its body is converted into an
                // AutoLoginResult and given to processLogin, which completes the sign-in.
                requestRefreshTokenLogin(refreshToken,
                    false,
                    new Response.Listener<org.json.JSONObject>() {
                      @Override
                      public void onResponse(JSONObject body) {
                        StoveProgress.destroyProgressBar();
                        AutoLoginResult result = StoveGson.gson.fromJson(body.toString(), AutoLoginResult.class);
                        processLogin(mContext, result);
                      }
                    }
                );
                return;
              }
            }

            if (mContext instanceof Activity) {
              String returnMessage = response.optString("return_message");
              if (TextUtils.isEmpty(returnMessage)) {
                returnMessage = mContext.getString(com.fenvozo.stovesdk.R.string.common_ui_label_networkcontents);
              }

              notifyResult(returnCode == 0 ? -1 : returnCode, returnMessage);
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            StoveProgress.destroyProgressBar();

            if (mContext instanceof Activity) {
              notifyResult(39001,
                  mContext.getString(com.fenvozo.stovesdk.R.string.common_ui_label_networkcontents));
            }
          }
        });

    if (request != null) {
      request.setTag(TAG);
      mQueue.add(request);
    }
  }

  /**
   * Matching ignores case, and any unrecognised stage selects the default package. A null stageId
   * throws a NullPointerException.
   */
  public static void setAppPackage(String stageId) {
    if (stageId.equalsIgnoreCase("dev")) {
      APP_PACKAGE = "com.fenvozo.mstove.google.dev";
    } else if (stageId.equalsIgnoreCase("sandbox")) {
      APP_PACKAGE = "com.fenvozo.mstove.google.sandbox";
    } else if (stageId.equalsIgnoreCase("qa2")) {
      APP_PACKAGE = "com.fenvozo.mstove.google.qa2";
    } else if (stageId.equalsIgnoreCase("qa")) {
      APP_PACKAGE = "com.fenvozo.mstove.google.qa";
    } else {
      APP_PACKAGE = "com.fenvozo.mstove.google";
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The superclass runs first so that its own request codes are still handled.
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQ_APP_AUTH) {
      if (resultCode == Activity.RESULT_OK && data != null) {
        String authcode = data.getStringExtra("authcode");
        // A missing extra gives -1 as the login type, and a missing authcode is passed on as null.
        int accountType = data.getIntExtra("account_type", -1);

        // Resets the listener to the default before the server exchange, since the fallback logins
        // below also use mListener.
        mListener = mDefaultSocialLoginListener;
        requestAuthcodeLogin(authcode, accountType);
      } else {
        // A cancelled result or one without data is reported as code -1 with a null message.
        int returnCode = -1;
        String returnMessage = null;
        if (data != null) {
          returnCode = data.getIntExtra("return_code", -1);
          returnMessage = data.getStringExtra("return_message");
        }

        StoveLogger.i(TAG, "onActivityResult return_code : " + returnCode + "   return_message : " + returnMessage);
        if (isLoginModule) {
          // In login-module mode the app's code and message are forwarded unchanged and the
          // Activity is finished.
          notifyResult(returnCode, returnMessage);
        } else {
          StoveLogger.i(TAG, "onActivityResult return_code : " + returnCode + "   return_message : " + returnMessage);
          // Outside login-module mode the code picks a fallback. 1002 starts loginByFacebook, 1003
          // starts loginByGoogle, and 1005 sets login API id 1 and opens the account-input screen.
          // 1001 is only logged, and any other code shows an alert that reads "Fail" when no
          // message came back.
          if (returnCode == 1002) {
            mListener = mDefaultSocialLoginListener;

            loginByFacebook(mRequestId, mListener);
          } else if (returnCode == 1003) {
            mListener = mDefaultSocialLoginListener;

            loginByGoogle(mRequestId, mListener);
          } else if (returnCode == 1005) {
            Stove.setLoginAPIID(1);
            StoveCore.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.LOGIN_INPUT_ACCOUNT", null);
          } else if (returnCode == 1001) {
            StoveLogger.i(TAG, "requestCode(1001) User Canceled");
          } else {
            if (TextUtils.isEmpty(returnMessage)) {
              returnMessage = "Fail";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(returnMessage);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
          }
        }
      }
    }
  }

  /**
   * In login-module mode the result goes out with the current login API id and mRequestId, then
   * the Activity is finished so control returns to the caller. Otherwise returnCode is ignored and
   * only the message is shown in an alert.
   */
  private void notifyResult(int returnCode, String returnMessage) {
    if (isLoginModule) {
      StoveNotifier.notifyBaseModel(new BaseResult(Stove.getLoginAPIId(), mRequestId, returnCode, returnMessage));

      if (mContext instanceof Activity) {
        ((Activity) mContext).finish();
      }
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      builder.setMessage(returnMessage);
      builder.setPositiveButton(android.R.string.ok, null);
      builder.show();
    }
  }
}

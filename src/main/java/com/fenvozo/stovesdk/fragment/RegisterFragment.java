/*
 * Builds a registration screen in code: email, password and password-confirm fields on a
 * ScalableLayout, plus a confirm button that the shared editTextCallback enables only while all
 * three fields report checked. Pressing confirm sends the input through RegisterPresenter, and the
 * response handler branches on return_code. On success it stores the login and character data,
 * clears guest tokens, reports through StoveNotifier and finishes; other codes show an alert or
 * pass a ban action to the listener. setLoadType must be called before onCreateView, because
 * drawLayout reads mLoadType to choose the back button and the title. mTransferModuleUseUI picks
 * the notification format.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.fragment.LoadAccountFragment.LoadType;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.presenter.RegisterPresenter;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveEditText.StoveEditTextCallback;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends StoveCoreFragment {

  public static final String TAG = RegisterFragment.class.getSimpleName();
  /**
   * Passed back in every result or cancel notification; an intent extra read in onCreate overrides
   * a value set earlier through setRequestId.
   */
  private String requestId = null;

  private RegisterPresenter mPresenter;

  private StoveEditText mEtEmail;
  /**
   * Set on the first focus of the email field, so the email hint is shown only once per view.
   */
  private boolean flagEmail;
  private StoveEditText mEtPassword;
  private StoveEditText mEtPasswordConfirm;
  private Button btConfirm;
  private TextView tvGuide;

  private Context mContext;
  private LoginInfo mLoginInfo = null;
  private ArrayList<CharacterInfoList> mCharacterInfoList = null;
  private View vBack, vClose;
  /**
   * Defaults to LOAD, which hides the back button, picks the LOAD title and sends 0 instead of 1
   * in the register request.
   */
  private LoadType mLoadType = LoadType.LOAD;
  private ArrayList<Bundle> mTermsList;
  private ScrollView svOtherGame;
  private boolean mTransferModuleUseUI = false;
  /**
   * Posted 2000 ms after the email hint appears; the password focus listeners cancel it so a
   * pending timer cannot hide the password hint early.
   */
  private Runnable mDismissGuide = new Runnable() {
    @Override
    public void run() {
      tvGuide.setVisibility(View.GONE);
    }
  };

  public void setLoadType(LoadType type) {
    mLoadType = type;
  }

  public void setRequestId(String requestID) {
    requestId = requestID;
  }

  public void setTermsList(ArrayList<Bundle> bundles) {
    mTermsList = bundles;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mContext = activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mPresenter = new RegisterPresenter(getActivity());
    // Called right after construction so the presenter runs in its UI mode for every request from
    // this screen.
    mPresenter.setUseUI(true);
    // Checks the intent extra rather than calling getStringExtra on a possibly null intent; when
    // the extra is absent, requestId keeps its earlier value.
    if (getActivity().getIntent() != null
        && getActivity().getIntent().getStringExtra("palmple_requestid") != null) {
      requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
      StoveLogger.i(TAG, requestId);
    }

  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    FrameLayout flBaseLayout = new FrameLayout(mContext);
    layoutInit(flBaseLayout);
    return flBaseLayout;
  }

  @Override
  public void onDestroy() {
    // Runs before mContext is cleared, because hideKeyboard needs the context.
    StoveUtils.hideKeyboard(mContext, mEtEmail);
    mPresenter.destroy();
    mContext = null;

    super.onDestroy();
  }

  private RelativeLayout drawLayout() {
    RelativeLayout rlBackground = new RelativeLayout(mContext);
    // Making the white background clickable lets a tap outside the fields hide the keyboard
    // instead of passing through.
    rlBackground.setClickable(true);
    rlBackground.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        StoveUtils.hideKeyboard(mContext, v);
      }
    });
    setHomeLayoutSize(rlBackground);
    rlBackground.setBackgroundColor(Color.WHITE);

    // Child views below are placed in this layout's 660 by 660 reference units. For example,
    // vClose spans 550 to 660 and covers the 30-unit close icon at 605 with a larger touch area.
    ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

    // Only the connect modes get a back control; in LOAD mode vBack stays null, so the v == vBack
    // branch in the click listener never matches.
    if (mLoadType == LoadType.CONNECT || mLoadType == LoadType.CONNECT_CHARACTER) {
      ImageView ivBack = new ImageView(mContext);
      ivBack.setBackgroundResource(R.drawable.navi_back_def);
      slBody.addView(ivBack, 25, 22, 30, 30);

      vBack = new View(mContext);
      vBack.setClickable(true);
      slBody.addView(vBack, 0, 0, 110, 75);
      vBack.setOnClickListener(onClickListener);
    }

    ImageView ivClose = new ImageView(mContext);
    ivClose.setBackgroundResource(R.drawable.navi_close_def);
    slBody.addView(ivClose, 605, 22, 30, 30);

    vClose = new View(mContext);
    vClose.setClickable(true);
    slBody.addView(vClose, 550, 0, 110, 75);
    vClose.setOnClickListener(onClickListener);

    TextView tvTitle = new TextView(mContext);
    // LOAD uses the regular page title and every other load type uses the join label.
    if (mLoadType == mLoadType.LOAD) {
      tvTitle.setText(R.string.settingswitchregular_ui_label_pagetitle);
    } else {
      tvTitle.setText(R.string.stovelink_ui_button_join);
    }
    tvTitle.setMaxLines(1);
    tvTitle.setSingleLine(true);
    tvTitle.setEllipsize(TruncateAt.END);
    tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
    tvTitle.setGravity(Gravity.CENTER);
    slBody.addView(tvTitle, 100, 0, 460, 75);
    slBody.setScale_TextSize(tvTitle, 32);

    View vLine = new View(mContext);
    vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
    slBody.addView(vLine, 0, 80, 660, 2);

    mEtEmail = new StoveEditText(mContext);
    // The email field reports its check state through the same callback as the password fields,
    // which is what lets the callback drive the confirm button.
    mEtEmail.setTypeAndCallback(0, editTextCallback);
    mEtEmail.setBackgroundResource(R.drawable.selector_edittext);
    mEtEmail.setGravity(Gravity.CENTER_VERTICAL);
    mEtEmail.setPadding(40, 0, 40, 0);
    mEtEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    mEtEmail.setHint(R.string.settingswitchregular_ui_input_email);
    mEtEmail.setTextColor(Color.parseColor("#2e2e2e"));
    mEtEmail.setSingleLine(true);
    // The two constants occupy disjoint bits, so adding them gives the same value as OR-ing them.
    mEtEmail.setInputType(
        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS + InputType.TYPE_CLASS_TEXT);
    mEtEmail.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Only the first gain of focus shows the email hint, and that hint hides itself after two
        // seconds.
        if (!flagEmail && hasFocus) {
          flagEmail = true;
          tvGuide.setText(R.string.settingswitchregular_ui_layer_email);
          tvGuide.setVisibility(View.VISIBLE);
          tvGuide.postDelayed(mDismissGuide, 2000);
        }
      }
    });
    slBody.addView(mEtEmail, 50, 120, 560, 100);
    slBody.setScale_TextSize(mEtEmail, 31);

    mEtPassword = new StoveEditText(mContext);
    mEtPasswordConfirm = new StoveEditText(mContext);
    // Each password field is handed the other one, so they can compare their contents; the same
    // pairing is repeated in reverse for the confirm field further down.
    mEtPassword.setCallbackAndPassword(3, editTextCallback, mEtPasswordConfirm);
    mEtPassword.setBackgroundResource(R.drawable.selector_edittext);
    mEtPassword.setGravity(Gravity.CENTER_VERTICAL);
    mEtPassword.setPadding(40, 0, 40, 0);
    mEtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    mEtPassword.setHint(R.string.settingswitchregular_ui_input_password);
    mEtPassword.setTextColor(Color.parseColor("#2e2e2e"));
    mEtPassword.setSingleLine(true);
    mEtPassword.setInputType(
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
    mEtPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus. The password hint stays visible, with no timer,
        // until both password fields report checked.
        if (mEtPassword.isChecked() && mEtPasswordConfirm.isChecked()) {
          tvGuide.setVisibility(View.GONE);
        } else {
          tvGuide.setText(R.string.settingswitchregular_ui_layer_password);
          tvGuide.setVisibility(View.VISIBLE);
          tvGuide.removeCallbacks(mDismissGuide);
        }
      }
    });
    slBody.addView(mEtPassword, 50, 230, 560, 100);
    slBody.setScale_TextSize(mEtPassword, 31);

    mEtPasswordConfirm.setCallbackAndPassword(2, editTextCallback, mEtPassword);
    mEtPasswordConfirm.setBackgroundResource(R.drawable.selector_edittext);
    mEtPasswordConfirm.setGravity(Gravity.CENTER_VERTICAL);
    mEtPasswordConfirm.setPadding(40, 0, 40, 0);
    mEtPasswordConfirm.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    mEtPasswordConfirm.setHint(R.string.settingswitchregular_ui_input_passwordretype);
    mEtPasswordConfirm.setTextColor(Color.parseColor("#2e2e2e"));
    mEtPasswordConfirm.setSingleLine(true);
    mEtPasswordConfirm.setInputType(
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    mEtPasswordConfirm.setTransformationMethod(new PasswordTransformationMethod());
    mEtPasswordConfirm.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (mEtPassword.isChecked() && mEtPasswordConfirm.isChecked()) {
          tvGuide.setVisibility(View.GONE);
        } else {
          tvGuide.setText(R.string.settingswitchregular_ui_layer_password);
          tvGuide.setVisibility(View.VISIBLE);
          tvGuide.removeCallbacks(mDismissGuide);
        }
      }
    });
    slBody.addView(mEtPasswordConfirm, 50, 340, 560, 100);
    slBody.setScale_TextSize(mEtPasswordConfirm, 31);

    btConfirm = new Button(mContext);
    btConfirm.setBackgroundResource(R.drawable.selector_common_button);
    btConfirm.setText(R.string.settingswitchregular_ui_button_confirm);
    btConfirm.setGravity(Gravity.CENTER);
    btConfirm.setTextColor(Color.WHITE);
    // The button starts dimmed to 0.2 alpha and disabled; only editTextCallback turns it on.
    StoveUtils.setAlpha(btConfirm, 0.2f);
    btConfirm.setEnabled(false);
    btConfirm.setOnClickListener(onClickListener);
    slBody.addView(btConfirm, 50, 450, 560, 100);
    slBody.setScale_TextSize(btConfirm, 34);

    // Created after the fields, but their listeners only read it after layout is done. Added last,
    // so it draws over the title strip at the top.
    tvGuide = new TextView(getActivity());
    tvGuide.setPadding(45, 15, 45, 15);
    tvGuide.setBackgroundResource(R.drawable.layer_popup_bg_b90);
    tvGuide.setTextColor(Color.WHITE);
    tvGuide.setGravity(Gravity.CENTER);
    tvGuide.setVisibility(View.GONE);
    slBody.addView(tvGuide, 0, 0, 660, 100);
    slBody.setScale_TextSize(tvGuide, 25);

    rlBackground.addView(slBody);

    return rlBackground;
  }

  private void layoutInit(FrameLayout v) {
    RelativeLayout layout = drawLayout();
    v.addView(layout);
  }

  /**
   * Recomputes the button state on every check change. The null guards cover calls that arrive
   * before drawLayout has created every view.
   */
  private StoveEditTextCallback editTextCallback = new StoveEditTextCallback() {
    @Override
    public void onChecked() {
      if (mEtPassword != null && mEtPasswordConfirm != null) {
        if (mEtPassword.isChecked() && mEtPasswordConfirm.isChecked()) {
          tvGuide.setVisibility(View.GONE);
        }
      }
      if (btConfirm != null && (mEtEmail != null && mEtPassword != null
          && mEtPasswordConfirm != null)) {
        // All three fields must be checked to enable confirm; a single unchecked field dims it and
        // disables it again.
        if (mEtEmail.isChecked() && mEtPassword.isChecked() && mEtPasswordConfirm.isChecked()) {
          StoveUtils.setAlpha(btConfirm, 1.0f);
          btConfirm.setEnabled(true);
        } else {
          StoveUtils.setAlpha(btConfirm, 0.2f);
          btConfirm.setEnabled(false);
        }
      }
    }
  };

  private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
    @Override
    public void onSingleClick(View v) {
      // Matches the clicked view against the stored control instances instead of using ids,
      // because the views are built in code.
      if (v == vBack) {
        ((Activity) mContext).onBackPressed();
      } else if (v == vClose) {
        // A cancel result goes out only in transfer-UI mode; otherwise closing just finishes the
        // fragment.
        if (mTransferModuleUseUI) {
          StoveNotifier.notifyBaseModel(new BaseResult(
              36, requestId,
              39003,
              "Task canceled"));
        }
        finish();
      } else if (v == btConfirm) {
        // The fourth-from-last argument is 0 for LOAD and 1 for both connect modes; mTermsList is
        // passed as set by setTermsList, so it stays null if that setter was never called.
        mPresenter.requestRegister(mEtEmail.getText().toString(),
            mEtPassword.getText().toString(), 1, 1, 0,
            (mLoadType == LoadType.LOAD) ? 0 : 1, mTermsList,
            new Response.Listener<org.json.JSONObject>() {
              @Override
              public void onResponse(final org.json.JSONObject response) {
                // The progress bar is removed before the branch on return_code, so it disappears
                // on every response that reaches this listener.
                StoveProgress.destroyProgressBar();
                final int returnCode = response.optInt("return_code");
                final String returnMessage = response.optString(
                    "return_message");
                if (returnCode == 0) {
                  // If the current refresh token matches the stored guest token, the account being
                  // upgraded was a guest, so its stored guest token is dropped.
                  if (Stove.getRefreshToken()
                      .equalsIgnoreCase(StoveFile.getGuestRefreshToken())) {
                    StoveFile.removeGuestRefreshToken();
                  }
                  JSONObject jsonAccInfo = response.optJSONObject(
                      "account_info");
                  // Cleared first so an earlier response cannot leak a list. If the key is
                  // missing, the list falls back to Stove's cached one; if parsing fails, it stays
                  // null.
                  mCharacterInfoList = null;
                  if (response.has("character_info_list")) {
                    JSONArray character_infos;
                    try {
                      character_infos = response.getJSONArray(
                          "character_info_list");
                      mCharacterInfoList = StoveGson.gson.fromJson(character_infos.toString(),
                          new TypeToken<ArrayList<CharacterInfoList>>() {
                          }.getType());
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                  } else {
                    mCharacterInfoList = Stove.getCharacterInfoList();
                  }
                  // mLoginInfo changes only when account_info is present; otherwise notifyRegister
                  // sends whatever it already held, which is null on a first attempt.
                  if (jsonAccInfo != null) {
                    AccountInfo accountInfo = StoveGson.gson.fromJson(jsonAccInfo.toString(),
                        AccountInfo.class);
                    mLoginInfo = mPresenter.saveLoginInfo(accountInfo,
                        Long.parseLong(response.optString("expires_in")),
                        response.optString("access_token"),
                        response.optString("refresh_token"));
                  }
                  StoveShare.removeGuestRefreshToken(getContext());
                  FeedBridge.getInstance().removeOnlineToken(getContext());

                  // When checkNotice returns true, the handler stops here, so this path sends no
                  // register notification and does not finish the fragment.
                  if (checkNotice(requestId, response)) {
                    return;
                  }
                  // In CONNECT mode the result is held until the user confirms a dialog that
                  // cannot be cancelled; LOAD and CONNECT_CHARACTER report at once.
                  if (mLoadType == LoadType.CONNECT) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.stovelink_alert_notice_all_game_link);
                    builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int id) {
                            notifyRegister(returnCode, returnMessage);
                          }
                        });
                    builder.setCancelable(false);
                    builder.show();
                  } else {
                    notifyRegister(returnCode, returnMessage);
                  }
                } else if (returnCode == 10124) {
                  // Code 10124 shows the fixed already-registered message and leaves the form open
                  // so the email can be changed.
                  responseAleadyExistMember();
                } else if (returnCode == 10122) {
                  JSONObject jsonUpdateInfo = response.optJSONObject(
                      "notice_info");
                  // 10122 hands notice_info to the listener as a ban action instead of showing a
                  // message.
                  listener.onReceive(requestId, "com.palmple.action.BAN", jsonUpdateInfo);
                } else {
                  // Any other code shows the server's return_message in a dialog; the fragment
                  // stays open, so the user can edit the fields and retry.
                  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                  builder.setMessage(returnMessage);
                  builder.setCancelable(false);
                  builder.setPositiveButton(R.string.settingswitchregular_ui_button_confirm,
                      new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                          dialog.dismiss();
                        }
                      });
                  builder.show();
                }
              }
            });
      }
    }
  };

  /**
   * Shows a dialog that cannot be cancelled; its only button just dismisses it, so the screen
   * stays as it was.
   */
  private void responseAleadyExistMember() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(R.string.register_alert_error_emailexist);
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.settingswitchregular_ui_button_confirm,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });
    builder.show();
  }

  /**
   * Delivers the result in one of two shapes, then shows a toast and finishes the fragment if the
   * activity is still alive.
   */
  private void notifyRegister(int returnCode, String returnMessage) {
    if (mTransferModuleUseUI) {
      RegisterModel registerModel = new RegisterModel(36, requestId,
          returnCode, returnMessage, mLoginInfo, mCharacterInfoList);

      try {
        // Serialises the model with Gson and reparses it, so fields can be dropped before the
        // string is sent.
        JSONObject jsonObject = new JSONObject(StoveGson.gson.toJson(registerModel));
        // ui_num is removed only when it is present and non-empty. Absent gives the default "",
        // and an empty value also equals "", so both are left alone.
        if (!jsonObject.optString("ui_num", "").equalsIgnoreCase("")) {
          jsonObject.remove("ui_num");
        }
        StoveNotifier.notifyResult(jsonObject.toString());
      } catch (JSONException e) {
        e.printStackTrace();
        // If the JSON round trip fails, a generic result with code -1 and "Fail" replaces the
        // register result.
        StoveNotifier.notifyBaseModel(new BaseResult(
            36, requestId,
            -1, "Fail"));
      }
    } else {
      StoveNotifier.notifyRegister(
          new RegisterModel(requestId, returnCode, returnMessage, mLoginInfo, mCharacterInfoList));
    }
    // The toast is shown after either branch, including the -1 fallback.
    StoveToast.showToast(getActivity(), "Success!");
    // Skips finish when the activity is gone or already finishing.
    if (getActivity() != null && !getActivity().isFinishing()) {
      if (this != null) {
        finish();
      }
    }
  }

  /**
   * Returns true only while svOtherGame is set and currently shown.
   */
  public boolean isShownOtherGameView() {
    return svOtherGame != null && svOtherGame.isShown();
  }

  public boolean isTransferModuleUseUI() {
    return mTransferModuleUseUI;
  }

  /**
   * Chooses the JSON result format in notifyRegister and makes the close button send a cancel
   * result; reading the flag happens at click time, so it can be set after the view is built.
   */
  public void setTransferModuleUseUI(boolean transferModuleUseUI) {
    this.mTransferModuleUseUI = transferModuleUseUI;
  }
}

/*
 * Keeps a short list of recent logins in two private SharedPreferences files, and a longer email
 * history in a JSON file under external storage. Recent logins are serialized to JSON with
 * StoveGson and encrypted with StoveSimpleCrypto. They are stored under one key whose name ends
 * with the launching zone, so each zone has its own list. addRecentLoginInfo reads the list
 * through getRecentLoginInfo, drops the entries the new login replaces, trims the oldest and
 * writes the list back, while removeRecentLoginInfo deletes by member number. addFileLoginInfo
 * reads the history file, moves the account to the front and rewrites the file only when write
 * permission is granted.
 */
package com.fenvozo.stovesdkcore.data;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.RecentLoginInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveSimpleCrypto;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveLoginInfoManager {

    private static final String TAG = StoveLoginInfoManager.class.getSimpleName();
    private static final String FULL_LOGIN_PREF_NAME = "StoveSDKLoginFullInfo";
    private static final String PREFERENCES_NAME = "stoveSDK_login_info";
    /**
     * The same seed is used for every encryption and decryption in this class, so values written
     * earlier can be read back only while it stays unchanged.
     */
    private static final String CRYPTO_SEED_PASSWORD = "STOVE_PASSWORD_KEY_NONE";
    /**
     * This is not final because the static block appends the launching zone, giving
     * key_login_info_list_ followed by the zone; the three-argument lookup rebuilds the same
     * pattern for any other zone.
     */
    private static String KEY_LOGIN_INFO_LIST = "key_login_info_list";
    private static String KEY_GUEST_REFRESH_TOKEN = "key_guest_refresh_token";
    /**
     * Both preferences fields are cached lazily by getInstance: this one for the regular list and
     * sFullLoginPrefs for the full list.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences sFullLoginPrefs;

    /**
     * Hidden directory (leading dot) under StoveDefine.SDCARD_PATH that holds
     * StoveLoginHistory.json.
     */
    private static final String SAVE_DIR = StoveDefine.SDCARD_PATH + File.separator + ".StovePlatform";
    private static String SAVE_STOVE_LOGIN_FILE = File.separator + "StoveLoginHistory.json";
    private static String SAVE_STOVE_LOGIN_FILE_PATH = SAVE_DIR + SAVE_STOVE_LOGIN_FILE;
    /**
     * Cap on the file history: once the list reaches it, addFileLoginInfo drops the last entry
     * before adding the new one at index 0, so a list of 20 stays at 20.
     */
    private static final int STOVE_LOGIN_HISTORY_MAX = 20;
    /**
     * Gson mapping of the history file; the field name email_list is the JSON key that
     * getFileLoginInfoArray reads back.
     */
    private static class LoginFileInfoList {
        ArrayList<LoginFileInfo> email_list = new ArrayList<>();

        public ArrayList<LoginFileInfo> getEmail_list() {
            return email_list;
        }
    }

    /**
     * One history entry, holding the email or member id and the account type it was used with.
     */
    private static class LoginFileInfo {
        String email;
        int type;

        public String getEmail() {
            return email;
        }

        public int getType() {
            return type;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    static {
        // This runs once at class load, so a later change to the launching zone does not change
        // the key used for reads and writes.
        KEY_LOGIN_INFO_LIST = KEY_LOGIN_INFO_LIST + "_" + OnlineSetting.getInstance().getLaunchingZone();
    }

    /**
     * Returns the full-list preferences when isFullLoginInfo is true and the regular ones
     * otherwise, creating each on first use; once an instance is cached, the context is ignored.
     */
    public static SharedPreferences getInstance(Context context, boolean isFullLoginInfo) {
        SharedPreferences pref;
        if(isFullLoginInfo){
            if(sFullLoginPrefs == null) {
                sFullLoginPrefs = context.getSharedPreferences(FULL_LOGIN_PREF_NAME, Activity.MODE_PRIVATE);
            }
            pref = sFullLoginPrefs;
        }else{
            if (preferences == null)
                preferences = context.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
            pref = preferences;
        }
        return pref;
    }

    /**
     * Serializes the whole RecentLoginInfo, encrypts it and overwrites the current zone's key;
     * apply() writes asynchronously, so the call returns before the disk write finishes.
     */
    private static void setSharedRecentLoginInfo(Context context, RecentLoginInfo recentLoginInfo, boolean isFullLoginInfo) throws Exception {
        final String loginToJson = StoveGson.gson.toJson(recentLoginInfo);
        final String encryptText = StoveSimpleCrypto.encryptText(CRYPTO_SEED_PASSWORD, loginToJson);
        getInstance(context, isFullLoginInfo).edit().putString(KEY_LOGIN_INFO_LIST, encryptText).apply();
    }

    /**
     * Reads the current zone's entry; an absent or empty value yields a fresh RecentLoginInfo,
     * while decrypt or parse failures propagate to the caller.
     */
    private static RecentLoginInfo getSharedRecentLoginInfo(Context context, boolean isFullLoginInfo) throws Exception {
        RecentLoginInfo recentLoginInfo = new RecentLoginInfo();
        String loginInfo = getInstance(context, isFullLoginInfo).getString(KEY_LOGIN_INFO_LIST, "");
        if (!TextUtils.isEmpty(loginInfo)) {
            loginInfo = StoveSimpleCrypto.decryptText(CRYPTO_SEED_PASSWORD, loginInfo);
            StoveLogger.i(TAG, "getRecentLoginInfo loginInfo : " + loginInfo);
            recentLoginInfo = StoveGson.gson.fromJson(loginInfo, RecentLoginInfo.class);
        }
        return recentLoginInfo;
    }

    /**
     * Works like the two-argument read but for an explicit zone: a non-empty launchingZone builds
     * key_login_info_list_ plus that zone, and a null or empty one falls back to the current
     * zone's key.
     */
    private static RecentLoginInfo getSharedRecentLoginInfo(Context context, boolean isFullLoginInfo, String launchingZone) throws Exception {
        RecentLoginInfo recentLoginInfo = new RecentLoginInfo();
        String key = KEY_LOGIN_INFO_LIST;
        if (!TextUtils.isEmpty(launchingZone)) {
            key = "key_login_info_list_" + launchingZone;
        }
        String loginInfo = getInstance(context, isFullLoginInfo).getString(key, "");
        if (!TextUtils.isEmpty(loginInfo)) {
            loginInfo = StoveSimpleCrypto.decryptText(CRYPTO_SEED_PASSWORD, loginInfo);
            StoveLogger.i(TAG, "getRecentLoginInfo loginInfo : " + loginInfo);
            recentLoginInfo = StoveGson.gson.fromJson(loginInfo, RecentLoginInfo.class);
        }
        return recentLoginInfo;
    }

    /**
     * Returns true only when the updated list was handed to the preferences; any exception is
     * printed and yields false.
     */
    public static boolean addRecentLoginInfo(Context context,
                                             AccountInfo loginInfo, boolean isFullLoginInfo) {

        boolean result = false;
        try {
            RecentLoginInfo recentLoginInfo = new RecentLoginInfo();
            ArrayList<AccountInfo> recentLoginInfoArrayList =
                                    getRecentLoginInfo(context, isFullLoginInfo);

            // 전체 로그인 정보가 비어 있으면 일반 로그인 정보를 사용
            if (isFullLoginInfo && recentLoginInfoArrayList.size() == 0) {
                // The regular list is only the starting point here; the result is still written to
                // the full-list preferences below.
                recentLoginInfoArrayList = getRecentLoginInfo(context, false);
            }


            // Types 0, 1 and 10 are never replaced by type alone. Any other type replaces an
            // earlier entry of the same type, while type 1 and 10 entries are matched by member
            // number instead.
            final int accountType = loginInfo.getAccount_type();
            for(int i = 0; i < recentLoginInfoArrayList.size(); i++) {
                final AccountInfo accountInfo = recentLoginInfoArrayList.get(i);
                if(accountInfo.getAccount_type() != 0) {
                    if(accountInfo.getAccount_type() != 1 &&
                            accountInfo.getAccount_type() != 10) {
                        if(accountInfo.getAccount_type() == accountType) {
                            recentLoginInfoArrayList.remove(i);
                            // Step back so the element that shifted into slot i is examined on the
                            // next pass.
                            i--;
                        }
                    }
                }

                // An existing type 1 or 10 entry with the new login's member number is dropped, so
                // that login moves to the end instead of appearing twice.
                if((accountInfo.getMember_no() == loginInfo.getMember_no()) &&
                        (accountInfo.getAccount_type() == 1 || accountInfo.getAccount_type() == 10)
                        ) {
                    recentLoginInfoArrayList.remove(i);
                    i--;
                }
            }

            // 최근 로그인 목록이 가득 차면 가장 오래된 항목을 제거
            final int MAX_SIZE = 3;
            // Index 0 is the oldest entry because new logins are appended. For example, three
            // entries become two plus the new login, three in all.
            if(MAX_SIZE <= recentLoginInfoArrayList.size()) {
                final AccountInfo info = recentLoginInfoArrayList.get(0);
                // This always targets the regular list, so updating the full list also clears that
                // account from the regular preferences.
                removeRecentLoginInfo(context, info, false);
                recentLoginInfoArrayList.remove(info);
            }


            // The new login goes last, which is the newest position.
            recentLoginInfoArrayList.add(loginInfo);
            recentLoginInfo.setLoginList(recentLoginInfoArrayList);
            setSharedRecentLoginInfo(context, recentLoginInfo, isFullLoginInfo);
            result = true;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the stored list for the current zone, or a new empty list if reading, decrypting or
     * parsing throws.
     */
    public static ArrayList<AccountInfo> getRecentLoginInfo(Context context, boolean isFullLoginInfo) {
        ArrayList<AccountInfo> recentLoginList = new ArrayList<>();

        try {
            final RecentLoginInfo recentLoginInfo = getSharedRecentLoginInfo(context, isFullLoginInfo);
            recentLoginList = recentLoginInfo.getLoginList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return recentLoginList;
    }

    /**
     * Reads another launching zone's list; writes in this class always go to the current zone's
     * key.
     */
    public static ArrayList<AccountInfo> getRecentLoginInfo(Context context, boolean isFullLoginInfo, String launchingZone) {
        ArrayList<AccountInfo> recentLoginList = new ArrayList<>();

        try {
            final RecentLoginInfo recentLoginInfo = getSharedRecentLoginInfo(context, isFullLoginInfo, launchingZone);
            recentLoginList = recentLoginInfo.getLoginList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return recentLoginList;
    }

    /**
     * Removes only the first entry with the given member number, saves the list and returns true;
     * for the full list it then repeats the removal on the regular list. A false result means no
     * match was found or an exception occurred.
     */
    public static boolean removeRecentLoginInfo(Context context, AccountInfo accountInfo, boolean isFullLoginInfo) {
        RecentLoginInfo recentLoginInfo = new RecentLoginInfo();
        try {
            recentLoginInfo = getSharedRecentLoginInfo(context, isFullLoginInfo);
            final ArrayList<AccountInfo> recentLoginList = recentLoginInfo.getLoginList();
            for (int i = 0; i < recentLoginList.size(); i++) {
                if (recentLoginList.get(i).getMember_no() == accountInfo.getMember_no()) {
                    recentLoginList.remove(i);
                    setSharedRecentLoginInfo(context, recentLoginInfo, isFullLoginInfo);
                    if(isFullLoginInfo){
                        removeRecentLoginInfo(context, accountInfo, false);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Decrypts the guest refresh token stored under its key; an absent value returns the empty
     * string, and the log line reports only whether a token exists.
     */
    public static String getGuestRefreshToken(Context context, boolean isFullLoginInfo) {
        String refreshToken = null;
        try {
            refreshToken = getInstance(context, isFullLoginInfo).getString(KEY_GUEST_REFRESH_TOKEN, "");
            if (!TextUtils.isEmpty(refreshToken)) {
                refreshToken = StoveSimpleCrypto.decryptText(CRYPTO_SEED_PASSWORD, refreshToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        StoveLogger.i(TAG, "getGuestRefreshToken : " + (TextUtils.isEmpty(refreshToken) ? "empty" : "exists"));

        return refreshToken;
    }

    /**
     * Records the login in the external history file: types 1 and 10 use the member id, other
     * types use the bundle's email, or the empty string when the bundle is null. It returns true
     * in every case, even when an exception was printed or the file was not written.
     */
    public static boolean addFileLoginInfo(Context context, AccountInfo accountInfo, final Bundle userInfo) {
        try {
            String loginInfoList = getFileLoginInfo();

            String email = "";
            int type = accountInfo.getAccount_type();
            if (type == 1 || type == 10) {
                email = accountInfo.getMemberId();
            } else {
                if (userInfo != null) {
                    email = userInfo.getString("email", "");
                }
            }


            LoginFileInfoList vLoginFileInfoList;
            if (TextUtils.isEmpty(loginInfoList)) {
                vLoginFileInfoList = new LoginFileInfoList();
            } else {
                vLoginFileInfoList = StoveGson.gson.fromJson(loginInfoList, LoginFileInfoList.class);

                for (int i = 0; i < vLoginFileInfoList.getEmail_list().size(); i++) {
                    // Email is matched case-insensitively and type exactly, so ABC and abc with
                    // the same type count as one account.
                    if (vLoginFileInfoList.getEmail_list().get(i).getEmail().equalsIgnoreCase(email)
                            && vLoginFileInfoList.getEmail_list().get(i).getType() == type) {
                        vLoginFileInfoList.getEmail_list().remove(i);
                    }
                }

                // Drops the last entry, which is the oldest because new entries go to index 0.
                if (STOVE_LOGIN_HISTORY_MAX <= vLoginFileInfoList.getEmail_list().size()) {
                    vLoginFileInfoList.getEmail_list().remove(vLoginFileInfoList.getEmail_list().size() - 1);
                }
            }


            LoginFileInfo vLoginFileInfo = new LoginFileInfo();
            vLoginFileInfo.setEmail(email);
            vLoginFileInfo.setType(type);
            vLoginFileInfoList.getEmail_list().add(0, vLoginFileInfo);

            String loginToJson = StoveGson.gson.toJson(vLoginFileInfoList);

            // Without write permission, the updated history is built but not saved.
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                saveFileLoginInfo(loginToJson);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Reads the whole file into a string using the platform default charset, and returns null when
     * the file is absent or reading fails.
     */
    private static String getFileLoginInfo() {
        try {
            File file = new File(SAVE_STOVE_LOGIN_FILE_PATH);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                int size = fis.available();
                byte[] buffer = new byte[size];
                fis.read(buffer);
                fis.close();
                return new String(buffer);
            }
        } catch (IOException e) {
            StoveLogger.e(TAG, "getFileLoginInfo IOException : " + e.getLocalizedMessage());
        } catch (Exception e) {
            StoveLogger.e(TAG, "getFileLoginInfo Exception : " + e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * An empty or missing file gives an empty array, and so does invalid JSON; valid JSON without
     * email_list gives null from optJSONArray.
     */
    public static JSONArray getFileLoginInfoArray() {

        String emailList = getFileLoginInfo();
        JSONArray array = null;
        if (TextUtils.isEmpty(emailList)) {
            array = new JSONArray();
        } else {
            try {
                JSONObject object = new JSONObject(emailList);
                array = object.optJSONArray("email_list");
            } catch (JSONException e) {
                e.printStackTrace();
                array = new JSONArray();
            }
        }
        return array;
    }

    /**
     * Creates the directory if needed, then overwrites the file (append is false) with the full
     * JSON; IO failures are printed and not reported to the caller.
     */
    private static void saveFileLoginInfo(String contents) {
        try {
            if(!StoveUtils.isNull(SAVE_DIR)) {
                final File dir = new File(SAVE_DIR);
                if(!dir.exists()) {
                    dir.mkdirs();
                }
            }

            FileWriter fileWriter;

            fileWriter = new FileWriter(SAVE_STOVE_LOGIN_FILE_PATH, false);
            fileWriter.write(contents);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

/*
 * Keeps encrypted login info in a hidden directory on external storage, with one file per app
 * package name, and reads it back as JSON. writerFileContents encrypts and overwrites a file, and
 * getFileContents reads the lines back and decrypts them. overwriteLoginInfo and getLoginInfo wrap
 * these calls around a JSON object that holds LoginType and either a GuestInfo or a LoginInfo
 * section. The getters select the section by LoginType: 0 picks GuestInfo, any other value picks
 * LoginInfo, and -1 means no type was found. Errors are caught, so they show up as null, false or
 * -1.
 */
package com.fenvozo.stovesdkcore.data.qurare;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveSimpleCrypto;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONObject;

public class QurareFile {
    private static final String TAG = QurareFile.class.getSimpleName();

    /**
     * Computed once when the class loads, from the external storage root at that moment.
     */
    public static final String SAVE_DIR = Environment.getExternalStorageDirectory()
            .getAbsoluteFile() + File.separator + ".Palmple";
    /**
     * The %s is filled with the package name through String.format before any use.
     */
    public static final String SAVE_PALMPLE_FILE = File.separator + "palmpleSdk_%s.txt";
    public static final String BEFORE_SAVE_PALMPLE_FILE = File.separator + "palmpleSdk_Origin.txt";
    public static final String SAVE_PALMPLE_LOG_FILE = File.separator + "palmple_Origin_log.txt";
    /**
     * For package "com.example.game" this becomes SAVE_DIR + "/palmpleSdk_com.example.game.txt".
     */
    public static final String SAVE_PALMPLE_FILE_PATH = SAVE_DIR + SAVE_PALMPLE_FILE;
    public static final String BEFORE_SAVE_PALMPLE_FILE_PATH = SAVE_DIR + BEFORE_SAVE_PALMPLE_FILE;
    public static final String SAVE_PALMPLE_LOG_FILE_PATH = SAVE_DIR + SAVE_PALMPLE_LOG_FILE;

    /**
     * The same seed drives both encryption and decryption, so files written under a different seed
     * will not decrypt to their text.
     */
    private static final String CRYPTO_SEED_PASSWORD = "CRYPTO_SEED_PASSWORD_PLACEHOLDER";

    /**
     * Reads the file and returns its decrypted contents, or null.
     */
    public static String getFileContents(String filePath) {
        StringBuffer fileDatas = new StringBuffer();
        String returnBody = null;

        if (TextUtils.isEmpty(filePath))
            return returnBody;

        File readFile = new File(filePath);

        if (readFile.exists()) {
            try {
                FileReader fileReader = new FileReader(readFile);
                BufferedReader bufferedReader = new BufferedReader(fileReader);

                String tempData = "";
                while ((tempData = bufferedReader.readLine()) != null) {
                    fileDatas.append(tempData);
                    // A newline is appended after every line, the last one included, so the
                    // decrypted input always ends with "\n" unless the file is empty.
                    fileDatas.append("\n");
                }

                bufferedReader.close();
                fileReader.close();

                // Any read or decrypt exception is caught below, which leaves the result null.
                returnBody = StoveSimpleCrypto.decrypt(CRYPTO_SEED_PASSWORD, fileDatas.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return returnBody;
    }

    /**
     * Does nothing when either path is empty or the source does not exist. Otherwise it copies the
     * source in 1024-byte chunks and then deletes it, which makes the copy a move.
     */
    public static void copyFile(String beforePath, String afterPath) {
        if (TextUtils.isEmpty(beforePath) || TextUtils.isEmpty(afterPath))
            return;

        File beforeFile = new File(beforePath);
        if (beforeFile.exists()) {
            FileInputStream inFs = null;
            FileOutputStream outFs = null;
            try {
                inFs = new FileInputStream(beforeFile);
                outFs = new FileOutputStream(afterPath);

                int read = -1;
                int bufferSize = 1024;
                byte[] bufferData = new byte[bufferSize];

                while (true) {
                    read = inFs.read(bufferData, 0, bufferSize);
                    if (read == -1) {
                        break;
                    }
                    outFs.write(bufferData, 0, read);
                }

                outFs.close();
                inFs.close();

                // The delete is reached only when the copy finishes without an exception, so a
                // failed copy leaves the source in place.
                if (beforeFile.delete())
                    StoveLogger.d("PFile", "Success delete before login file.");
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The streams may already be closed here. closeQuietly ignores a null stream and
                // any error from a second close.
                closeQuietly(inFs);
                closeQuietly(outFs);
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }


    /**
     * Encrypts the value and writes it to the file, creating the directory if needed.
     */
    public static boolean writerFileContents(String saveDir, String filePath, String writeValue) {
        boolean isWriter = false;

        // The directory is created even when the path or value turns out to be empty and nothing
        // is written.
        if (!TextUtils.isEmpty(saveDir)) {
            File prepareDir = new File(saveDir);
            if (!prepareDir.exists()) {
                prepareDir.mkdirs();
            }
        }

        // An empty value returns false and leaves any existing file untouched.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(writeValue)) {
            return isWriter;
        }

        try {
            writeValue = StoveSimpleCrypto.encrypt(CRYPTO_SEED_PASSWORD, writeValue);

            // Passing false truncates the file, so each write replaces the previous contents
            // entirely.
            FileWriter fileWriter = new FileWriter(filePath, false);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(writeValue);
            bufferedWriter.flush();
            bufferedWriter.close();
            fileWriter.close();

            isWriter = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isWriter;
    }

    /**
     * file delete
     */
    public static boolean deleteFile(String filePath) {
        // Returns false both when the file is absent and when the delete fails.
        File deleteFile = new File(filePath);
        boolean isDeleted = false;
        if (deleteFile.exists()) {
            isDeleted = deleteFile.delete();
        }
        return isDeleted;
    }

    public static boolean overwriteLoginInfo(Context context, LoginInfoResult loginInfoResult) {
        boolean result = false;
        JSONObject writeJsonObject = new JSONObject();
        JSONObject jsonInfo = new JSONObject();

        try {
            int loginType = loginInfoResult.getLogin_type();
            jsonInfo.put("AutoLoginTicket", loginInfoResult.getTransfer_token());
            jsonInfo.put("MemberNo", loginInfoResult.getMember_no());
            jsonInfo.put("NickName", loginInfoResult.getNickname());
            // Uses the same rule the getters apply: type 0 is stored as GuestInfo and every other
            // type as LoginInfo.
            String label = loginType == 0 ? "GuestInfo" : "LoginInfo";

            writeJsonObject.put(label, jsonInfo);
            writeJsonObject.put("LoginType", loginType);

        } catch (Exception e) {
            // If building the JSON fails, nothing is written and the method returns false.
            return result;
        }

        final String packageNameString = context.getPackageName();
        // The result reports whether the encrypted write to this package's file succeeded.
        result = QurareFile.writerFileContents(QurareFile.SAVE_DIR, String.format(QurareFile.SAVE_PALMPLE_FILE_PATH, packageNameString), writeJsonObject.toString());
        return result;
    }

    /**
     * Removes only this package's login file. SAVE_DIR and any other files in it stay.
     */
    public static boolean clearPalmpleDir(Context context) {
        final String packageName = context.getPackageName();
        return QurareFile.deleteFile(String.format(QurareFile.SAVE_PALMPLE_FILE_PATH, packageName));
    }

    public static boolean existLoginInfo(Context context) {
        final String packageName = context.getPackageName();
        String result = QurareFile.getFileContents(String.format(QurareFile.SAVE_PALMPLE_FILE_PATH, packageName));
        // True whenever the file decrypts to a value StoveUtils.isNull rejects as null. The JSON
        // is not parsed at this point.
        return !StoveUtils.isNull(result);
    }

    public static boolean existTicket(JSONObject loginInfo) {
        boolean result = false;
        if (loginInfo == null) {
            return result;
        }

        int loginType = getLoginType(loginInfo);
        if (loginType == -1) {
            return result;
        }

        JSONObject jsonTempObject = null;
        if (loginType == 0) {
            jsonTempObject = loginInfo.optJSONObject("GuestInfo");
        } else {
            jsonTempObject = loginInfo.optJSONObject("LoginInfo");
        }

        // Unlike getTicket, this also requires the ticket to be non-empty.
        if (jsonTempObject != null && jsonTempObject.has("AutoLoginTicket")
                && !TextUtils.isEmpty(jsonTempObject.optString("AutoLoginTicket"))) {
            result = true;
        }
        return result;
    }

    public static String getTicket(JSONObject loginInfo) {
        String result = null;
        if (loginInfo == null) {
            return result;
        }

        int loginType = getLoginType(loginInfo);
        if (loginType == -1) {
            return result;
        }

        JSONObject jsonTempObject = null;
        if (loginType == 0) {
            jsonTempObject = loginInfo.optJSONObject("GuestInfo");
        } else {
            jsonTempObject = loginInfo.optJSONObject("LoginInfo");
        }

        // The ticket may come back as an empty string. existTicket is the check that rejects that
        // case.
        if (jsonTempObject != null && jsonTempObject.has("AutoLoginTicket")) {
            result = jsonTempObject.optString("AutoLoginTicket");
        }
        return result;
    }

    public static String getNickname(JSONObject loginInfo) {
        String nickName = null;
        if (loginInfo == null) {
            return nickName;
        }

        int loginType = getLoginType(loginInfo);
        if (loginType == -1) {
            return nickName;
        }

        JSONObject jsonTempObject = null;
        if (loginType == 0) {
            jsonTempObject = loginInfo.optJSONObject("GuestInfo");
        } else {
            jsonTempObject = loginInfo.optJSONObject("LoginInfo");
        }

        if (jsonTempObject != null && jsonTempObject.has("NickName")) {
            nickName = jsonTempObject.optString("NickName");
        }

        return nickName;
    }

    public static int getLoginType(JSONObject loginInfo) {
        if (loginInfo != null && loginInfo.has("LoginType")) {
            // optInt maps a non-numeric LoginType to 0, which the callers then treat as a guest
            // login.
            return loginInfo.optInt("LoginType");
        }
        return -1;
    }

    public static long getMemberNo(JSONObject loginInfo) {
        long memberNo = -1;
        if (loginInfo == null) {
            return memberNo;
        }

        int loginType = getLoginType(loginInfo);
        if (loginType == -1) {
            return memberNo;
        }

        JSONObject jsonTempObject = null;
        if (loginType == 0) {
            jsonTempObject = loginInfo.optJSONObject("GuestInfo");
        } else {
            jsonTempObject = loginInfo.optJSONObject("LoginInfo");
        }

        // optLong gives 0 when the section lacks MemberNo. So -1 comes back only when the info,
        // its type or its section is missing.
        if (jsonTempObject != null) {
            memberNo = jsonTempObject.optLong("MemberNo");
        }

        return memberNo;
    }

    public static JSONObject getLoginInfo(Context context) {
        JSONObject jsonObject = null;
        final String packageName = context.getPackageName();
        String loginInfo = QurareFile.getFileContents(String.format(QurareFile.SAVE_PALMPLE_FILE_PATH, packageName));
        // The result is null when the file is missing, cannot be decrypted, or is not valid JSON.
        // A JSON parse error is logged below.
        if (!StoveUtils.isNull(loginInfo)) {
            try {
                jsonObject = new JSONObject(loginInfo);
            } catch (Exception ex) {
                StoveLogger.e(TAG, "", ex);
            }
        }
        return jsonObject;
    }
}

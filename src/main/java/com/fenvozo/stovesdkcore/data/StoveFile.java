/*
 * Keeps guest login data in encrypted text files inside a hidden directory under
 * StoveDefine.SDCARD_PATH. Each launching zone from OnlineSetting gets its own files, because the
 * zone is substituted into the %s of each file name. Reads decrypt the whole file and return null
 * on any failure. Writes create the directory, encrypt the value and overwrite the file.
 */
package com.fenvozo.stovesdkcore.data;

import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveSimpleCrypto;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class StoveFile {

    private static final String TAG = "StoveFile";
    private static final String CRYPTO_SEED_PASSWORD = "CRYPTO_SEED_PASSWORD_PLACEHOLDER";

    private static final String SAVE_DIR = StoveDefine.SDCARD_PATH + File.separator + ".StovePlatform";
    /**
     * The %s is filled with the launching zone. For example, zone "kr" gives
     * SAVE_DIR/StoveGuestkr.txt.
     */
    private static final String SAVE_STOVE_GUEST_FILE = File.separator + "StoveGuest%s.txt";
    private static final String SAVE_STOVE_GUEST_FILE_PATH = SAVE_DIR + SAVE_STOVE_GUEST_FILE;
    private static final String SAVE_STOVE_GUEST_INFO_FILE = File.separator + "StoveGuestInfo%s.txt";
    private static final String SAVE_STOVE_GUEST_INFO_FILE_PATH = SAVE_DIR + SAVE_STOVE_GUEST_INFO_FILE;

    public StoveFile() {
    }

    /**
     * Deletes both the token file and the guest info file for the current zone; files that don't
     * exist are skipped.
     */
    public static void removeGuestRefreshToken() {
	    StoveLogger.i(TAG, "Remove Guest RefreshToken");
        String zone = OnlineSetting.getInstance().getLaunchingZone();
        File file = new File(String.format(SAVE_STOVE_GUEST_FILE_PATH, zone));

        if (file.exists()) {
            file.delete();
        }

        File guestInfoFile = new File(String.format(SAVE_STOVE_GUEST_INFO_FILE_PATH, zone));
        if(guestInfoFile.exists()){
            guestInfoFile.delete();
        }
    }

    public static String getGuestRefreshToken() {
        String zone = OnlineSetting.getInstance().getLaunchingZone();
        String refreshToken = getFileContents(String.format(SAVE_STOVE_GUEST_FILE_PATH, zone));
        return refreshToken;
    }

    /**
     * True when the current zone's token file decrypts to a value that StoveUtils.isNull does not
     * treat as null.
     */
    public static boolean existGuestInfo(){
        String strValue = getFileContents(String.format(SAVE_STOVE_GUEST_FILE_PATH, OnlineSetting.getInstance().getLaunchingZone()));

        return !StoveUtils.isNull(strValue);
    }

    /**
     * Returns null for a null path, a missing file, or any read or decrypt exception. Each line
     * gets a "\n" appended, so the decrypt call receives the text with a trailing newline.
     */
    private static String getFileContents(String filePath) {
        StringBuffer contents = new StringBuffer();
        String contentStr = null;

        if (StoveUtils.isNull(filePath)) {
            return null;
        } else {
            File file = new File(filePath);

            if (file.exists()) {

                try {
                    FileReader fr = new FileReader(file);
                    BufferedReader br = new BufferedReader(fr);
                    String line;

                    while ((line = br.readLine()) != null) {
                        contents.append(line);
                        contents.append("\n");
                    }

                    br.close();
                    fr.close();
                    contentStr = StoveSimpleCrypto.decrypt(CRYPTO_SEED_PASSWORD, contents.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return contentStr;
    }

    /**
     * Creates the directory when it is missing. Returns true only when the value passes
     * StoveUtils.isNull and the encrypt and write both succeed. A null value writes nothing and
     * leaves any existing file as it is. The flag chooses between encryptText and encrypt.
     */
    private static boolean writerFileContents(String saveDir, String filePath, boolean useEncryptExtended, String value) {
        boolean isWriter = false;
        if (!StoveUtils.isNull(saveDir)) {
            File saverDir = new File(saveDir);
            if (!saverDir.exists()) {
                saverDir.mkdirs();
            }
        }

        if (!StoveUtils.isNull(filePath)) {
            boolean isContentsNull = StoveUtils.isNull(value);

            try {
                if (!isContentsNull) {
                    FileWriter wr;
                    BufferedWriter bw;

                    // 플래그에 따라 encryptText 또는 encrypt 방식으로 암호화
                    String strValue = (useEncryptExtended)?
                            StoveSimpleCrypto.encryptText(CRYPTO_SEED_PASSWORD, value) :
                            StoveSimpleCrypto.encrypt(CRYPTO_SEED_PASSWORD, value);

                    // The false argument truncates the file, so the new value replaces the old
                    // content instead of being appended.
                    wr = new FileWriter(filePath, false);
                    bw = new BufferedWriter(wr);
                    bw.write(strValue);
                    bw.flush();
                    bw.close();
                    wr.close();
                    isWriter = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isWriter;
    }
}

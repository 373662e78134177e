/*
 * Holds account info, an access token, a character list and an expiry value in one shared
 * instance. The instance is created on the first getInstance call and returned by every later
 * call. The fields start as null, or 0 for the expiry, until other code sets them.
 */
package com.fenvozo.stovesdkcore.data;

import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;

import java.util.ArrayList;

public class StoveTransfer {

    private AccountInfo mAccountInfo = null;
    private String mAccessToken = null;
    private ArrayList<CharacterInfoList> mCharacterInfoList = null;
    private long mExpiresIn = 0;
    private static StoveTransfer sTransfer;

    public static StoveTransfer getInstance() {
        if (sTransfer == null) {
            sTransfer = new StoveTransfer();
        }
        return sTransfer;
    }

    public AccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.mAccountInfo = accountInfo;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String acessToken) {
        this.mAccessToken = acessToken;
    }

    public ArrayList<CharacterInfoList> getCharacterInfoList() {
        return mCharacterInfoList;
    }

    public void setCharacterInfoList(ArrayList<CharacterInfoList> characterInfoList) {
        this.mCharacterInfoList = characterInfoList;
    }

    /**
     * Boxes the primitive field, so the result is never null and reads 0 until setExpiresIn is
     * called.
     */
    public Long getExpiresIn() {
        return mExpiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.mExpiresIn = expiresIn;
    }
}

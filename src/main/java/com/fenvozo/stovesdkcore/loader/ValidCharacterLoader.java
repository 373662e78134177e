/*
 * Asks the server whether a character number is valid, as a background load task. The character
 * number and this device's info are posted as a ValidCharacterEntity. The response is parsed as
 * ValidCharacterResult. Exceptions are turned into a loadFail with code 39001 and a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.ValidCharacterEntity;
import com.fenvozo.stovesdkcore.models.ValidCharacterResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class ValidCharacterLoader extends LoadTask<ValidCharacterResult> {

    private static final String TAG = ValidCharacterLoader.class.getSimpleName();
    private Context context;
    private long characterNo;

    public ValidCharacterLoader(Context context, long characterNo, OnLoadListener<ValidCharacterResult> listener ){
        super(listener);
        this.context = context;
        this.characterNo = characterNo;
    }

    @Override
    public ValidCharacterResult onTask() {

        ValidCharacterResult validCharacterEntity = null;

        try {

            validCharacterEntity = validCharacter();
        } catch (Exception e) {

            // Network or parsing failures end here, so the listener is told through loadFail and
            // the caller gets null.
            loadFail(39001, "Network Error.");
        }
        return validCharacterEntity;
    }

    private ValidCharacterResult validCharacter() {

        StoveLogger.d(TAG, "validCharacter()");
        ValidCharacterEntity data = new ValidCharacterEntity();
        data.setCharacter_no(characterNo);
        // Device info is read from the context when the request is sent, not when the loader is
        // built.
        data.setDevice_info(StoveUtils.getDeviceInfo(context));
        StoveUrlRequest req = new StoveUrlRequest();

        ValidCharacterResult validCharacterEntity = req.requestPost(context, StoveURL.STOVE_SERVER_API_AUTH_VAILD_CHARACTER, data, ValidCharacterResult.class);

        return validCharacterEntity;
    }
}

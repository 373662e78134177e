/*
 * Writes one text field as a multipart/form-data part. The part is a boundary line from
 * MultipartRequest.BOUNDARY, a Content-Disposition with the field name, a text/plain Content-Type,
 * an empty line, then the value and a CRLF. Exceptions are logged without the throwable and
 * swallowed, so MultipartRequest.getBody continues with the next part.
 */
package com.fenvozo.stovesdk.feed.network;

import android.util.Log;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.OutputStream;

public class StringBody extends AbstractContentBody {

    private final String mName;
    private final String mValue;

    public StringBody(final String name, final String value) {
        mName = name;
        mValue = value;
    }

    @Override
    public void writeTo(OutputStream outstream) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("--").append(safedk_getSField_String_BOUNDARY_c1881c0977c23add26d4d45ff894c226()).append(MultipartRequest.LINE_END);
            sb.append("Content-Disposition: form-data; ")
                    .append("name=\"").append(mName).append("\" ")
                    .append(MultipartRequest.LINE_END);
            sb.append("Content-Type: text/plain").append(MultipartRequest.LINE_END);
            sb.append(MultipartRequest.LINE_END);
            // StringBuilder appends a null value as the text "null".
            sb.append(mValue).append(MultipartRequest.LINE_END);

            // The whole part is encoded with the platform default charset in one write.
            outstream.write(sb.toString().getBytes());
            outstream.flush();
        } catch (Exception e) {
            Log.e("", "");
        }
    }

    @Override
    public String toString() {
        // MultipartRequest.deliverResponse logs the part as its name and value through this.
        return String.format("%s : %s", mName, mValue);
    }

    /**
     * Same boundary accessor as in FileBody: it logs, returns DexBridge's empty String object when
     * the Volley SDK is disabled, and otherwise reads MultipartRequest.BOUNDARY between timing
     * calls.
     */
    public static String safedk_getSField_String_BOUNDARY_c1881c0977c23add26d4d45ff894c226() {
        Logger.d("Volley|SafeDK: SField> Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;->BOUNDARY:Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley",
                "Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;->BOUNDARY:Ljava/lang/String;");
        String boundary = MultipartRequest.BOUNDARY;
        instance.stopMeasure("Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;->BOUNDARY:Ljava/lang/String;");
        return boundary;
    }
}

/*
 * Writes one file as a multipart/form-data part into the stream that MultipartRequest builds for
 * its body. The part header uses the boundary from MultipartRequest.BOUNDARY, read through a
 * wrapper that reads it only while the Volley SDK is enabled. The file bytes are then copied in
 * chunks of at most 1024 bytes, and a CRLF ends the part. Any failure while writing becomes a
 * RuntimeException.
 */
package com.fenvozo.stovesdk.feed.network;

import android.text.TextUtils;
import android.util.Log;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

public class FileBody extends AbstractContentBody {
    
    private static final int BUFFER_SIZE = 1024;

    private final File mFile;
    private final String mName;
    private final String mContentType;

    public FileBody(final String name, final File file, final String contentType) {
        mName = name;
        mFile = file;
        mContentType = contentType;
    }

    public String getName() {
        return mName;
    }

    public File getFile() {
        return mFile;
    }

    public String getContentType() {
        return mContentType;
    }

    @Override
    public void writeTo(OutputStream outstream) {
        BufferedInputStream bufferedInputStream = null;
        try {
            StringBuilder sb = new StringBuilder();
            // Header order is the boundary line, Content-Disposition with field and file name, an
            // optional Content-Type, the transfer encoding, then an empty line that separates the
            // headers from the bytes.
            sb.append("--").append(safedk_getSField_String_BOUNDARY_c1881c0977c23add26d4d45ff894c226()).append(MultipartRequest.LINE_END);
            sb.append("Content-Disposition: form-data; ")
                    .append("name=\"").append(mName).append("\"; ")
                    .append("filename=\"").append(mFile.getName()).append("\" ")
                    .append(MultipartRequest.LINE_END);
            // A null or empty content type leaves the Content-Type line out entirely.
            if (!TextUtils.isEmpty(mContentType)) {
                sb.append("Content-Type: ").append(mContentType).append(MultipartRequest.LINE_END);
            }
            sb.append("Content-Transfer-Encoding: binary").append(MultipartRequest.LINE_END);
            sb.append(MultipartRequest.LINE_END);

            // getBytes() uses the platform default charset, so non-ASCII field or file names are
            // encoded with it.
            outstream.write(sb.toString().getBytes());

            bufferedInputStream = new BufferedInputStream(new FileInputStream(mFile));
            // Each read asks for at most BUFFER_SIZE bytes, capped by available(). The loop stops
            // when read returns 0 or -1, so an empty file writes no data bytes. If available()
            // reports the remaining bytes, a 2500-byte file is sent as 1024, 1024 and 452.
            int bytesAvailable = Math.min(bufferedInputStream.available(), BUFFER_SIZE);
            byte[] buffer = new byte[bytesAvailable];
            int bytesRead = bufferedInputStream.read(buffer, 0, bytesAvailable);
            while (bytesRead > 0) {
                outstream.write(buffer, 0, bytesRead);
                bytesAvailable = Math.min(bufferedInputStream.available(), BUFFER_SIZE);
                bytesRead = bufferedInputStream.read(buffer, 0, bytesAvailable);
            }

            // The trailing CRLF ends the part data before the next boundary line.
            outstream.write(MultipartRequest.LINE_END.getBytes());
            outstream.flush();
        } catch (Exception e) {
            // Errors are logged and rethrown, so the caller does not send a partial part.
            Log.e("", "", e);
            throw new RuntimeException(e);
        } finally {
            // Close errors are ignored, so a failure to close never changes the outcome of
            // writeTo.
            if (bufferedInputStream != null) {
                try {bufferedInputStream.close();}
                catch (Exception e) {}
            }
        }
    }

    @Override
    public String toString() {
        // MultipartRequest.deliverResponse uses this to log each part as its name and absolute
        // path.
        return String.format("%s : %s", mName, mFile.getAbsolutePath());
    }

    /**
     * Logs the access and, when the Volley SDK is disabled, returns DexBridge.generateEmptyObject
     * for String; otherwise it reads MultipartRequest.BOUNDARY between timing calls.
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

/*
 * Builds a JSON payload from a record's logData, enriched with app, device, locale and environment
 * details, and POSTs it to the configured host. sendEvent checks connectivity, calls
 * makeSendingData, then performs the request on the caller's thread and invokes the callback
 * before it returns. Success needs both HTTP 200 and a response body whose "result" field is 200;
 * every other outcome, including exceptions inside the request block, reports fail. The callback
 * may be null, in which case the outcome goes unreported. getIDEngineInfo and getScreenSize supply
 * the nested device section, and isAvailableNetwork applies the setting's network policy.
 */
package com.fenvozo.stovelog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvozo.stovelog.model.StoveLogData;
import com.fenvozo.stovelog.model.StoveLogSetting;
import com.fenvozo.stovelog.model.data.Event;
import com.fenvozo.stovelog.model.data.IDEngine;
import com.fenvozo.stovelog.model.data.ScreenSize;
import com.fenvozo.stovelog.utils.CollectorLog;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.DeviceInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveLogSender {
    private Context context;
    /**
     * Holds a default StoveLogSetting from the constructor until applySetting receives a non-null
     * one.
     */
    private StoveLogSetting setting;

    private Gson gson;
    /**
     * Overwritten on every sendEvent call; each later callback use reads this field.
     */
    private StoveLogSenderCallback callback;

    public StoveLogSender(Context context) {
        setting = new StoveLogSetting();
        this.context = context;
        gson = new GsonBuilder().disableHtmlEscaping().create();
    }

    public void applySetting(StoveLogSetting setting) {
        // A null setting is ignored; a missing host is filled in on the passed object itself, so
        // the caller's setting also gets the default host.
        if (setting != null) {
            this.setting = setting;
            if (this.setting.host == null) {
                this.setting.host = "http://logs.collector.example/std_stove";
            }
        }
    }

    /**
     * 이벤트 전송
     */
    public void sendEvent(StoveLogData logData, StoveLogSenderCallback callback) {
        // With no usable network, fail is reported before any payload is built or connection
        // opened.
        this.callback = callback;

        CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Setting host: " + setting.host);

        if (!isAvailableNetwork()) {
            if (this.callback != null) {
                this.callback.fail(logData);
            }
            return;
        }

        // Runs outside the try block, so an exception while building the payload reaches the
        // caller instead of the fail callback.
        String sendingData = makeSendingData(logData);

        URL url;
        HttpURLConnection connection = null;
        OutputStream os = null;
        BufferedReader is = null;

        try {
            url = new URL(setting.host);
            connection = (HttpURLConnection) url.openConnection();

            // timeOut is cast to int milliseconds and used for both the connect and the read
            // limit.
            connection.setReadTimeout((int) setting.timeOut);
            connection.setConnectTimeout((int) setting.timeOut);

            connection.setRequestProperty("Accept",
                    "text/html," +
                            "application/json,application/xml," +
                            "application/xhtml+xml," +
                            "text/html;" +
                            "q=0.9,text/plain;" +
                            "q=0.8,image/png," +
                            "*/*;q=0.5");
            connection.setRequestProperty("Content-Type", "application/json");

            // Applied after the fixed headers, so a custom header with the same name replaces
            // Accept or Content-Type.
            if (setting != null && setting.header != null && setting.header.size() > 0) {
                Set<String> headerKeys = setting.header.keySet();
                for (String key : headerKeys) {
                    connection.setRequestProperty(key, setting.header.get(key));
                }
            }

            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Writing the body sends the request; the stream is nulled after closing so the
            // finally block does not close it again.
            os = connection.getOutputStream();
            os.write(sendingData.getBytes("UTF-8"));
            os.flush();
            os.close();
            os = null;

            int responseCode = connection.getResponseCode();
            // Any status other than 200 reports fail without reading the body.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                if (this.callback != null) {
                    this.callback.fail(logData);
                }
                connection.disconnect();
                return;
            }

            StringBuilder builder = new StringBuilder();
            is = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String buf;
            // Lines are joined without separators before parsing; a body that is not a JSON object
            // throws JSONException, caught below as fail.
            while ((buf = is.readLine()) != null) {
                builder.append(buf);
            }

            is.close();
            is = null;

            JSONObject returnJson = new JSONObject(builder.toString());
            if (returnJson != null) {
                // A missing or non-numeric result yields -1 and so fail; example: {"result":200}
                // reports success, {"result":500} reports fail.
                int result = returnJson.optInt("result", -1);
                if (this.callback != null) {
                    if (result == 200) {
                        callback.success(logData);
                    } else {
                        callback.fail(logData);
                    }
                }
            } else {
                if (this.callback != null) {
                    this.callback.fail(logData);
                }
            }

            connection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (this.callback != null) {
                this.callback.fail(logData);
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            if (this.callback != null) {
                this.callback.fail(logData);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (this.callback != null) {
                this.callback.fail(logData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.callback != null) {
                this.callback.fail(logData);
            }
        } finally {
            // Closes whatever an exception left open; on the normal path both stream fields are
            // already null.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String makeSendingData(StoveLogData logData) {
        // Starts from the caller-supplied event JSON; the fields set below overwrite any values it
        // carried, while install_referrer is kept when non-empty.
        Event event = gson.fromJson(logData.logData, Event.class);

        PackageInfo pInfo = null;
        try {
            // When the package lookup fails, pInfo stays null and the published version is sent as
            // an empty string.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        DeviceInfo deviceInfo = StoveUtils.getDeviceInfo(context);

        String gdsInfo = StoveShare.getGdsInfo(context);
        String country = null;

        // The country comes from the stored info's "nation" value; missing, unparsable or absent
        // info leaves it null so the device locale's country is used. Example: "kr" becomes "KR".
        if (gdsInfo != null) {
            try {
                JSONObject jsonGDSInfo = new JSONObject(gdsInfo);
                if (jsonGDSInfo != null) {
                    country = jsonGDSInfo.optString("nation", null);
                }
            } catch (JSONException e) {
                country = null;
            }
        }

        // Environment: a null launching zone becomes "", "qa2" in any case becomes "qa", and a
        // non-empty LOG_ENVIRONMENT config value overrides both. Example: zone "QA2" with no
        // config gives "qa".
        String launchingZone = OnlineSetting.getInstance().getLaunchingZone();
        if (launchingZone == null) {
            launchingZone = "";
        } else if (launchingZone.equalsIgnoreCase("qa2")) {
            launchingZone = "qa";
        }

        Map<String, String> configInfo = OnlineSetting.getInstance().getConfigInfo();

        if (configInfo != null) {
            String envrionment = configInfo.get("LOG_ENVIRONMENT");
            if (!TextUtils.isEmpty(envrionment)) {
                launchingZone = envrionment;
            }
        }

        event.setApp_id(OnlineSetting.getInstance().getGameId());
        event.setCountry(country == null ? Locale.getDefault().getCountry() : country.toUpperCase());
        event.setClient_ip("");
        event.setEnvironment(launchingZone);
        event.setLocale(StoveUtils.getLanguage() + "-" + StoveUtils.getNation());
        event.setApp_publish_ver(pInfo == null ? "" : pInfo.versionName);
        event.setDevice_id(deviceInfo.getDevice_id());
        event.setDevice_name(deviceInfo.getDevice_name());
        event.setDevice_adid(deviceInfo.getAdid());
        event.setTransaction_id(deviceInfo.getTransaction_id());
        event.setDevice_os_name("android");
        event.setDevice_os_ver(deviceInfo.getOs_version());
        event.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
        event.setLog_sdk_version("1.0.2.0");

        // Normalises a null or empty referrer to "".
        if (TextUtils.isEmpty(event.getInstall_referrer())) {
            event.setInstall_referrer("");
        }

        event.setId_engine(getIDEngineInfo(deviceInfo));

        event.setMobile_sdk_version("1.9.7.6");

        return gson.toJson(event);
    }

    private IDEngine getIDEngineInfo(DeviceInfo deviceInfo) {
        // With null deviceInfo the device fields stay unset; screen size and user agent still need
        // a non-null context.
        IDEngine idEngine = new IDEngine();

        if (deviceInfo != null) {
            idEngine.setAdid(deviceInfo.getAdid());
            idEngine.setCountry(deviceInfo.getCountry());
            idEngine.setDevice_id(deviceInfo.getDevice_id());
            idEngine.setDevice_name(deviceInfo.getDevice_name());
            idEngine.setLanguage(deviceInfo.getLanguage());
            idEngine.setOs_name(deviceInfo.getOs_name());
            idEngine.setOs_version(deviceInfo.getOs_version());
            idEngine.setRooting(deviceInfo.getRooting());
        }

        if (context != null) {
            idEngine.setDevice_size(getScreenSize(context));
            idEngine.setUser_agent(StoveUtils.getUserAgent(context));
        }

        return idEngine;
    }

    private ScreenSize getScreenSize(Context context) {
        // Reports the default display's size in pixels as returned by Display.getSize.
        ScreenSize screenSize = new ScreenSize();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        if (outSize != null) {
            screenSize.setWidth(outSize.x);
            screenSize.setHeight(outSize.y);
        }
        return screenSize;
    }

    /**
     * 네트워크 확인
     */
    private boolean isAvailableNetwork() {
        // Only an active network that is both available and connected counts. Wi-Fi is always
        // accepted, mobile only when useNetwork is BOTH, and any other type or no network returns
        // false. Example: a connected mobile network with any other useNetwork value gives false.
        boolean isAvailable = false;
        int networkType = -1;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.isAvailable() && networkInfo.isConnected()) {
                    networkType = networkInfo.getType();
                }
            }
        }

        if(networkType == ConnectivityManager.TYPE_WIFI) {
            isAvailable = true;
        } else if(setting.useNetwork == StoveLogSetting.Network.BOTH && networkType == ConnectivityManager.TYPE_MOBILE) {
            isAvailable = true;
        }

        return isAvailable;
    }
}

package com.fenvozo.stovelog.model;

import android.text.TextUtils;

import com.fenvozo.stovesdkcore.models.online.OnlineSetting;

import java.util.Map;

public class StoveLogSetting {

    public enum Network {
        WIFI_ONLY,
        BOTH
    }

    public String host;
    public long timeOut;
    public Map<String, String> header;
    public int numberOfRetry;
    public Network useNetwork;
    public String logSourceType;

    public StoveLogSetting() {
        this.host = "http://collector.example/std_stove";
        this.timeOut = 10000;
        this.header = null;
        this.numberOfRetry = 0;
        this.useNetwork = Network.BOTH;
        this.logSourceType = "sdk";
        // LOG_HOST from the online config replaces the default host only when non-empty. It is
        // read here and again by StoveLog.initialize, once the online config has loaded.
        Map<String, String> info = OnlineSetting.getInstance().getConfigInfo();
        if(info != null){
            String host = info.get("LOG_HOST");
            if(!TextUtils.isEmpty(host)){
                this.host = host;
            }
        }
    }
}

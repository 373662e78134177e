/*
 * Holds a stats record response. Besides the base return code and message it keeps its own
 * resultCode, resultMessage, a nested result of stat name, value and update time, and a string
 * oat. The constructor passes its arguments only to BaseResult, so resultCode starts at 0 and
 * resultMessage, result and oat start null until set.
 */
package com.fenvozo.stovesdkcore.models;

public class StatsRecordEntity extends BaseResult {

    /**
     * Separate from the code given to the constructor; only setResultCode() changes it.
     */
    private int resultCode;
    private String resultMessage;
    private Info result;
    private String oat;

    public StatsRecordEntity(int return_code, String return_message) {
        super(return_code, return_message);
    }


    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public Info getResult() {
        return result;
    }

    public void setResult(Info result) {
        this.result = result;
    }

    public String getOat() {
        return oat;
    }

    public void setOat(String oat) {
        this.oat = oat;
    }

    /**
     * One-field wrapper, so the stat data is reached as getResult().getInfo().
     */
    public static class Info {
        private InfoData info;

        public InfoData getInfo() {
            return info;
        }

        public void setInfo(InfoData info) {
            this.info = info;
        }
    }

    /**
     * All three fields are reference types and may be null.
     */
    public static class InfoData {
        private String statName;
        /**
         * Typed as Number, so any numeric box type such as Integer, Long or Double can be stored,
         * and callers must convert it themselves.
         */
        private Number value;
        /**
         * A boxed Long; unboxing it while null throws a NullPointerException.
         */
        private Long updatedDate;

        /**
         * Reads statName; the accessor is spelled "Stats" although the field is "stat".
         */
        public String getStatsName() {
            return statName;
        }

        public void setStatsName(String statsName) {
            this.statName = statsName;
        }

        public Number getValue() {
            return value;
        }

        public void setValue(Number value) {
            this.value = value;
        }

        public Long getUpdatedDate() {
            return updatedDate;
        }

        public void setUpdatedDate(Long updatedDate) {
            this.updatedDate = updatedDate;
        }
    }
}

package com.fenvozo.stovelog.model;

/**
 * One log record as queued, stored and sent. dateTime is its storage key, and the stores read
 * records back in key order.
 */
public class StoveLogData {

    private static long lastKey = 0L;

    public String dateTime;
    // JSON of the Event
    public String logData;
    public int sendOption;
    public String footPrint;

    public StoveLogData() {
        dateTime = nextKey();
    }

    /**
     * Creation time in microseconds, bumped past the last key so that records made in the same
     * millisecond stay apart; fixed width, so text order is creation order.
     */
    private static synchronized String nextKey() {
        long key = System.currentTimeMillis() * 1000L;
        if (key <= lastKey) {
            key = lastKey + 1;
        }
        lastKey = key;
        return String.format(java.util.Locale.US, "%017d", key);
    }
}

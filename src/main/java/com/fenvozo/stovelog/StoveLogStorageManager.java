/*
 * Persists StoveLogData records in three SharedPreferences files as Gson JSON strings, each keyed
 * by the record's dateTime. One file holds events and one holds remainders; the third is a spare
 * that swapStorage fills before exchanging it with the remainder reference. Inserts, purges,
 * removals and swaps are synchronized on the instance, and inserts and swaps write nothing unless
 * free storage is above 104,857,600 (100 * 1024 * 1024). Reads return records in the sorted order
 * of their keys. A null Context leaves every store null, so writes do nothing beyond at most a log
 * line and reads return empty collections.
 */
package com.fenvozo.stovelog;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.fenvozo.stovelog.model.StoveLogData;
import com.fenvozo.stovelog.utils.CollectorLog;
import com.fenvozo.stovelog.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * StoveLog 저장 매니저
 */
public class StoveLogStorageManager {

    /**
     * Holds the application context taken in the constructor, so the manager does not keep the
     * caller's own Context.
     */
    private Context context = null;
    private SharedPreferences eventStorage = null;

    /**
     * swapStorage exchanges the remainder and next-remainder references, so after a swap in this
     * instance each points at the other's file. The constructor always binds them to the Remainder
     * and Next_Remainder files respectively.
     */
    private SharedPreferences remainderStorage = null;
    private SharedPreferences nextRemainderStorage = null;
    private Gson gson = new Gson();

    private boolean isSwapped = false;


    public StoveLogStorageManager(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
            eventStorage = this.context.getSharedPreferences("Stove_Event_Collector_Event", Context.MODE_PRIVATE);
            remainderStorage = this.context.getSharedPreferences("Stove_Event_Collector_Remainder", Context.MODE_PRIVATE);
            nextRemainderStorage = this.context.getSharedPreferences("Stove_Event_Collector_Next_Remainder", Context.MODE_PRIVATE);
        } else {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "StoveLogStorageManager(Context) [Context is null]");
        }
    }

    /**
     * 이벤트 저장
     */
    public synchronized void insertEvent(StoveLogData data) {
        // Writes only when StorageUtils reports more than 104,857,600 free; otherwise the record
        // is dropped and only logged.
        if(StorageUtils.getFreeStorageSize() > 100 * 1024 * 1024) {
            if (eventStorage != null) {
                if (data != null) {
                    // The record's dateTime is the key, so a later record with the same dateTime
                    // replaces the earlier one. apply() updates memory at once and writes to disk
                    // asynchronously.
                    eventStorage.edit().putString(data.dateTime, gson.toJson(data)).apply();
                } else {
                    CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "insertEvent(StoveLogData) [StoveLogData is null]");
                }
            } else {
                CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "insertEvent(StoveLogData) [Event Storage is null]");
            }
        }
        else {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "insertEvent(StoveLogData) [Cannot insert data not enough free space(" + StorageUtils.getFreeStorageSize() + " left)]");
        }
    }

    /**
     * 입력되지 못한 StoveLogData 저장
     */
    public synchronized void insertRemainder(StoveLogData data) {
        if(StorageUtils.getFreeStorageSize() > 100 * 1024 * 1024) {
            if (remainderStorage != null) {
                if (data != null) {
                    remainderStorage.edit().putString(data.dateTime, gson.toJson(data)).apply();
                } else {
                    CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "insertRemainder(StoveLogData) [StoveLogData is null]");
                }
            } else {
                CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "insertRemainder(StoveLogData) [Remainder Storage is null]");
            }
        }
        else {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "insertRemainder(StoveLogData) [Cannot insert data not enough free space(" + StorageUtils.getFreeStorageSize() + " left)]");
        }
    }

    /**
     * 입력되지 못한 StoveLogData 리스트 저장
     */
    public synchronized void insertRemainder(List<StoveLogData> datas) {
        if(StorageUtils.getFreeStorageSize() > 100 * 1024 * 1024) {
            if (remainderStorage != null) {
                if (datas != null) {
                    // All records go through one editor and one apply(), so the list is stored as
                    // a single edit. Records sharing a dateTime collapse to the last one in the
                    // list.
                    SharedPreferences.Editor editor = remainderStorage.edit();
                    for(StoveLogData data : datas) {
                        editor.putString(data.dateTime, gson.toJson(data));
                    }
                    editor.apply();
                } else {
                    CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "insertRemainder(List<StoveLogData>) [StoveLogData is null]");
                }
            } else {
                CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "insertRemainder(List<StoveLogData>) [Remainder Storage is null]");
            }
        }
        else {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "insertRemainder(List<StoveLogData>) [Cannot insert data not enough free space(" + StorageUtils.getFreeStorageSize() + " left)]");
        }
    }

    /**
     * 저장된 이벤트 읽어오기
     */
    public List<StoveLogData> readEvent() {
        return read(eventStorage);
    }


    /**
     * 교체된 Remainder 저장소의 데이터를 읽어온다.
     */
    public List<StoveLogData> readNextRemainder() {
        // Reads whatever file nextRemainderStorage currently points to; right after a completed
        // swapStorage in this instance, that file has just been cleared.
        return read(nextRemainderStorage);
    }

    /**
     * 저장소의 모든 StoveLogData 반환
     */
    private List<StoveLogData> read(SharedPreferences prefs) {
        ArrayList<StoveLogData> row = new ArrayList<>();

        if (prefs != null) {
            // Each value is cast to String below, because this class only ever stores Gson JSON
            // strings.
            Map<String, ?> datas = prefs.getAll();

            if (datas != null) {
                // TreeSet orders keys as strings, so records come back in lexicographic dateTime
                // order; for example, keys "b" and "a" yield the "a" record first.
                SortedSet<String> keys = new TreeSet<>(datas.keySet());

                if (keys != null) {
                    for (String key : keys) {
                        StoveLogData data = gson.fromJson((String) datas.get(key), StoveLogData.class);
                        row.add(data);
                    }
                }
            }
        } else {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "read(SharedPreferences) [Storage is null]");
        }

        return row;
    }

    /**
     * 저장된 StoveLogData 를 reaminder큐로 반환한다.
     */
    public LinkedBlockingQueue<StoveLogData> readRemainderQueue() {
        // Builds the same key-sorted sequence as read, but from remainderStorage and into an
        // unbounded LinkedBlockingQueue, so the smallest key sits at the head.
        LinkedBlockingQueue<StoveLogData> datas = new LinkedBlockingQueue<>();

        if (remainderStorage != null) {
            Map<String, ?> row = remainderStorage.getAll();
            if (row != null) {
                SortedSet<String> keys = new TreeSet<>(row.keySet());

                if (keys != null) {
                    for (String key : keys) {
                        StoveLogData data = gson.fromJson((String) row.get(key), StoveLogData.class);
                        datas.offer(data);
                    }
                }
            }
        } else {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "readRemainderQueue(SharedPreferences) [Remainder Storage is null]");
        }
        return datas;
    }

    /**
     * Purge Storage
     */
    public synchronized void purgeEvent() {
        // clear() followed by apply() empties the whole file; reads see it empty at once while the
        // disk write finishes later.
        if (eventStorage != null) {
            eventStorage.edit().clear().apply();
        }
    }

    /**
     * Purge Storage
     */
    public synchronized void purgeRemainder() {
        if (remainderStorage != null) {
            remainderStorage.edit().clear().apply();
        }
    }

    /**
     * Purge Storage
     */
    public synchronized void purgeNextRemainder() {
        if (nextRemainderStorage != null) {
            nextRemainderStorage.edit().clear().apply();
        }
    }

    /**
     * 이벤트 삭제
     *
     * @param data StoveLogData
     */
    public synchronized void removeEvent(StoveLogData data) {
        // Deletes the entry whose key is data.dateTime, so whatever record is stored under that
        // same dateTime is removed.
        remove(eventStorage, data);
    }

    /**
     * Remainder 삭제
     *
     * @param data StoveLogData
     */
    public synchronized void removeRemainder(StoveLogData data) {
        remove(remainderStorage, data);
    }

    /**
     * 저장소 삭제
     *
     * @param prefs SharedPreferences
     * @param data  StoveLogData
     */
    private synchronized void remove(SharedPreferences prefs, StoveLogData data) {
        // Does nothing when the store is null; data must be non-null because its dateTime is read
        // as the key.
        if (prefs != null) {
            prefs.edit().remove(data.dateTime).apply();
        }
    }


    /**
     * 저장소 비우고 입력된 데이터 저장
     */
    public synchronized void swapStorage(List<StoveLogData> datas) {
        // Replaces the remainder set with datas. A non-empty list is written to the spare file and
        // the two references are exchanged; a null or empty list just clears the current remainder
        // file. With too little free space, neither file changes.
        if(StorageUtils.getFreeStorageSize() > 100 * 1024 * 1024) {
            if (nextRemainderStorage == null) {
                CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "swapStorage(List<StoveLogData>) [Next Remainder Storage is null]");
            } else if (datas != null && !datas.isEmpty()) {
                SharedPreferences.Editor editor = nextRemainderStorage.edit();
                for (StoveLogData d : datas) {
                    editor.putString(d.dateTime, gson.toJson(d));
                }
                // commit() writes synchronously, so the new set is on disk before the references
                // change and the old set is cleared.
                editor.commit();

                // Exchange: remainder=R and next=N become remainder=N (now holding datas) and
                // next=R, which purgeNextRemainder then empties. The lock is reentrant, so that
                // nested synchronized call does not block.
                SharedPreferences prefs = remainderStorage;
                remainderStorage = nextRemainderStorage;
                nextRemainderStorage = prefs;

                purgeNextRemainder();

            } else {
                purgeRemainder();
            }
        }
        else {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Cannot insert data not enough free space(" + StorageUtils.getFreeStorageSize() + " left)");
        }
    }


}

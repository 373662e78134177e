/*
 * Queues log records and uploads them one at a time on background threads, keeping tracked records
 * (sendOption -1) in storage so unsent ones can be retried later. One single-thread producer
 * executor runs RecoveryRunnable first and then one PushEventRunnable per sendEvent call; each
 * push stores tracked records, offers them to eventQueue and schedules the shared SendDataRunnable
 * on a single-thread consumer executor. The consumer drains eventQueue through processSend, then
 * runs processRecovery and processRemainder to resend stored leftovers. Tracked records that fail
 * go to the remainder store on a live send, or to nextRemainderList on a remainder send, which is
 * handed to swapStorage when that pass ends.
 */
package com.fenvozo.stovelog;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.fenvozo.stovelog.model.StoveLogData;
import com.fenvozo.stovelog.model.StoveLogSetting;
import com.fenvozo.stovelog.utils.CollectorLog;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StoveLogManager {
    private static final String TAG = StoveLogManager.class.getSimpleName();

    private Gson gson;
    private Context context;
    private StoveLogSetting setting;

    private StoveLogStorageManager storageManager;

    /**
     * Written by the producer thread and drained by the consumer thread; LinkedBlockingQueue
     * allows this without extra locking.
     */
    private BlockingQueue<StoveLogData> eventQueue;
    /**
     * Replaced at the start of every processRemainder with a queue freshly read from storage.
     */
    private BlockingQueue<StoveLogData> remainderQueue;

    /**
     * Single-thread executors run their tasks in submission order, so recovery finishes before the
     * first push and pushes store and enqueue records in call order.
     */
    private ExecutorService producerExecutorService;
    private ExecutorService consumerExecutorService;

    /**
     * One shared instance, so its isSending flag describes the only consumer run in progress.
     */
    private SendDataRunnable sendDataRunnable = new SendDataRunnable();
    /**
     * Created lazily on the first failed tracked remainder send, so it can still be null when
     * processRemainder passes it to swapStorage.
     */
    private ArrayList<StoveLogData> nextRemainderList;

    public StoveLogManager(Context context) {
        this.context = context;

        gson = new Gson();
        storageManager = new StoveLogStorageManager(context);

        eventQueue = new LinkedBlockingQueue<>();
        remainderQueue = new LinkedBlockingQueue<>();

        producerExecutorService = Executors.newSingleThreadExecutor();
        consumerExecutorService = Executors.newSingleThreadExecutor();
        // Queued before any push, so it moves leftover stored events to the remainder store before
        // new events are inserted, and its purgeEvent cannot delete them.
        producerExecutorService.execute(new RecoveryRunnable());
    }

    public void applySetting(StoveLogSetting setting) {
        this.setting = setting;
    }

    /**
     * Returns at once; storing and queueing happen later on the producer thread.
     */
    public void sendEvent(StoveLogData event) {
        PushEventRunnable pushEventRunnable = new PushEventRunnable(event);
        producerExecutorService.execute(pushEventRunnable);
    }

    // 1. 현재 (processSend())
    protected void processSend() {
        // Declared outside the loop, so the null check below only skips when poll itself returned
        // null.
        StoveLogData logData = null;
        while(!eventQueue.isEmpty()) {
            // Waits one second before each record, so a burst of N records takes at least N
            // seconds to drain.
            SystemClock.sleep(1000);
            try {
                // Waits up to 3 s and returns null if nothing arrives, which sends the loop back
                // to its emptiness check.
                logData = eventQueue.poll(3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(logData == null) {
                continue;
            }

            // A new sender per record, because a sender keeps the callback of its latest sendEvent
            // call in a field.
            StoveLogSender sender = new StoveLogSender(context);
            sender.applySetting(setting);
            // sendOption -1: 저장 후 결과를 추적하는 이벤트
            if(logData.sendOption == -1) {
                addFootprint(logData);

                // The sender makes its HTTP request on this thread and calls back before
                // returning, so finishSend completes before the next record is polled.
                sender.sendEvent(logData, new StoveLogSenderCallback() {
                    @Override
                    public void success(StoveLogData logData) {
                        CollectorLog.log(StoveLogManager.this, CollectorLog.LogLevel.DEBUG_LEVEL, "SEND success() [" + logData.logData + "]");
                        finishSend(true, logData);
                    }

                    @Override
                    public void fail(StoveLogData logData) {
                        CollectorLog.log(StoveLogManager.this, CollectorLog.LogLevel.DEBUG_LEVEL, "SEND fail() [" + logData.logData + "]");
                        finishSend(false, logData);
                    }
                });
            } else {
                sender.sendEvent(logData, null);
            }
        }
    }

    // 2. 이전 (processRecovery())
    private void processRecovery() {
        // Moves records that failed during the previous remainder pass into the remainder store,
        // so the processRemainder call that follows retries them.
        CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Recovery Start[" + System.currentTimeMillis() + "]");
        // 1. next_remainder를 불러온다.
        // 2. 이를 remainder로 이동한다.

        ArrayList<StoveLogData> remainderList = (ArrayList<StoveLogData>) storageManager.readNextRemainder();

        CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Recovery NextRemainder List(" + (remainderList != null ? remainderList.size() : 0) + ")");
        if(remainderList != null && !remainderList.isEmpty()) {
            // Inserting before purging means a record is always held by at least one of the two
            // stores.
            storageManager.insertRemainder(remainderList);

            // 3. 이동후 삭제한다.
            storageManager.purgeNextRemainder();
        }

        CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Recovery End[" + System.currentTimeMillis() + "]");
    }

    // 3. 현재 (processRemainder())
    protected void processRemainder() {
        // Storage already holds failures just added by finishSend and records moved by
        // processRecovery, so one pass covers both.
        remainderQueue = storageManager.readRemainderQueue();

        if(remainderQueue == null || remainderQueue.isEmpty()) {
            return;
        }

        while(remainderQueue != null && !remainderQueue.isEmpty()) {
            SystemClock.sleep(1000);
            StoveLogData logData = null;
            try {
                logData = remainderQueue.poll(3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(logData == null) {
                continue;
            }

            addFootprint(logData);
            StoveLogSender sender = new StoveLogSender(context);
            sender.applySetting(setting);
            sender.sendEvent(logData, new StoveLogSenderCallback() {
                @Override
                public void success(StoveLogData logData) {
                    CollectorLog.log(StoveLogManager.this, CollectorLog.LogLevel.DEBUG_LEVEL, "REMAINDER success() [" + logData.logData + "]");
                    finishReminderSend(true, logData);
                }

                @Override
                public void fail(StoveLogData logData) {
                    CollectorLog.log(StoveLogManager.this, CollectorLog.LogLevel.DEBUG_LEVEL, "REMAINDER fail() [" + logData.logData + "]");
                    finishReminderSend(false, logData);
                }
            });
        }

        //  다음번 remainder 디비에 다시 넣어야한다.
        storageManager.swapStorage(nextRemainderList);
        // Cleared after storing so the next pass starts with no carried-over entries.
        if(nextRemainderList != null)
            nextRemainderList.clear();
    }

    /**
     * The stored event row is removed whatever the outcome; on failure a copy goes to the
     * remainder store. Example: a tracked record A fails, leaves the event store, enters the
     * remainder store, and is retried by processRemainder in the same consumer run.
     */
    private void finishSend(boolean isSuccess, StoveLogData logData) {
        removeFootprint(logData);
        storageManager.removeEvent(logData);

        if(!isSuccess) {
            // 전송에 실패하면 remainder처리를 위해 remainder에 넣어둡니다.
            storageManager.insertRemainder(logData);
        }
    }

    /**
     * Remainder 전송 동작시 사용
     */
    private void finishReminderSend(boolean isSuccess, StoveLogData logData) {
        // On success the stored remainder entry is removed; on failure only tracked records are
        // kept in nextRemainderList, and other failures are not collected.
        removeFootprint(logData);

        if (isSuccess) {
            storageManager.removeRemainder(logData);
        } else {
            if (logData.sendOption == -1) {
                // remainder(next) 목록에 보관
                if (nextRemainderList == null) {
                    nextRemainderList = new ArrayList<>();
                }
                nextRemainderList.add(logData);
            }
        }
    }

    private void addFootprint(StoveLogData logData) {
        // Keeps a JSON snapshot of the record in footPrint while its send is in flight; both
        // finish methods clear it.
        logData.footPrint = gson.toJson(logData, StoveLogData.class);
    }

    private void removeFootprint(StoveLogData logData) {
        logData.footPrint = null;
    }

    class SendDataRunnable implements Runnable {
        /**
         * Volatile because the producer thread reads it to decide whether to schedule another run.
         */
        private volatile boolean isSending;

        @Override
        public void run() {
            // When the queue is empty at start, the run does nothing, so recovery and remainder
            // passes happen only after a new record has been pushed.
            if (!eventQueue.isEmpty()) {
                // Rechecks the queue because pushes can arrive while processSend is draining it.
                do {
                    isSending = true;

                    // 현재 (eventQueue에 쌓인거)
                    processSend();

                    // Cleared before the loop's final check, so a push arriving now may schedule a
                    // second run, which just waits behind this one on the single consumer thread.
                    isSending = false;
                } while (!eventQueue.isEmpty());

                // 이전
                processRecovery();
                // 현재 (remainderQueue에 쌓인거)
                processRemainder();
            }
        }

        public boolean isSending() {
            return isSending;
        }
    }

    class PushEventRunnable implements Runnable {
        private StoveLogData logData;

        public PushEventRunnable(StoveLogData logData) {
            this.logData = logData;
        }

        @Override
        public void run() {
            SystemClock.sleep(10);
            // The event is persisted before it is queued. Only sendOption -1 events are written to
            // storage.
            if (logData.sendOption == -1) {
                storageManager.insertEvent(logData);
            }

            eventQueue.offer(logData);

            // The consumer executor is null only after testPushEvent; then the record stays in
            // eventQueue and nothing is scheduled.
            if (consumerExecutorService != null && !sendDataRunnable.isSending()) {
                consumerExecutorService.execute(sendDataRunnable);
            }
        }
    }

    /**
     * Events still in event storage at startup never reached finishSend, which removes them, so
     * they are moved to the remainder store to be retried by the next remainder pass.
     */
    class RecoveryRunnable implements Runnable {

        @Override
        public void run() {
            CollectorLog.log(StoveLogManager.this, CollectorLog.LogLevel.DEBUG_LEVEL, "RecoveryRunnable Start[" + System.currentTimeMillis() + "]");

            ArrayList<StoveLogData> logDataList = (ArrayList<StoveLogData>) storageManager.readEvent();

            CollectorLog.log(StoveLogManager.this, CollectorLog.LogLevel.DEBUG_LEVEL, "RecoveryRunnable Event List(" + (logDataList != null ? logDataList.size() : 0) + ")");
            if(logDataList != null && !logDataList.isEmpty()) {
                storageManager.insertRemainder(logDataList);

                storageManager.purgeEvent();
            }

            CollectorLog.log(StoveLogManager.this, CollectorLog.LogLevel.DEBUG_LEVEL, "RecoveryRunnable End[" + System.currentTimeMillis() + "]");
        }
    }

    /**
     * Runs the push synchronously on the caller's thread and nulls the consumer executor for good,
     * so later pushes only queue records and nothing consumes them.
     */
    protected void testPushEvent(StoveLogData logData) {
        consumerExecutorService = null;
        PushEventRunnable pushEventRunnable = new PushEventRunnable(logData);
        pushEventRunnable.run();
    }
}

/*
 * Keeps a repeating "in the channel" request running on an Android Handler, and throttles level-up
 * reports sent through the same Handler. startTracking queues message 0, which sends the request.
 * Each response sets the next delay through sendChannel, so the loop continues only while the
 * server returns a positive interval or -1. Foreground changes pause and resume that loop through
 * the Foreground listener. Message 1 carries level reports, spaced a third of the current interval
 * apart and sent only when the level is higher than any level already sent.
 */
package com.dranoto.sdk.tracking;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dranoto.sdk.PangApplication;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.InTheChannel;
import com.dranoto.sdk.network.vo.LeaveChannel;
import com.dranoto.sdk.network.vo.UserData;
import com.dranoto.sdk.util.Foreground;
import com.dranoto.sdk.util.PangLog;

import java.util.Random;

import org.json.JSONException;

public final class TrackingImp implements Foreground.Listener{

    private static final String TAG = "TrackingImp";
    private TrackingHandler mHandler;

    TrackingImp() {
    }

    @Override
    public void onBecameForeground() {
        if (mHandler != null) {
            mHandler.resume();
        }
    }

    @Override
    public void onBecameBackground() {
        if (mHandler != null) {
            mHandler.pause();
        }
    }

    /**
     * Clearing message 0 before queueing it leaves a single pending request, and the new request
     * goes out at once instead of waiting out the previous interval.
     */
    void startTracking(String channel) {
        Foreground.get(PangApplication.getApplication()).addListener(this);
        if (mHandler == null) {
            // The no-argument Handler constructor binds to the Looper of the calling thread, so
            // that thread must have one, and every message is handled on it.
            mHandler = new TrackingHandler(channel);
        } else {
            mHandler.setChannel(channel);
        }

        mHandler.removeMessages(0);
        mHandler.sendEmptyMessage(0);
    }

    void stopTracking() {
        if (mHandler != null) {
            mHandler.removeMessages(0);
            // With no interval left, a return to the foreground schedules nothing.
            mHandler.sec = 0;
        }

        new LeaveChannel().send(null);

        PangLog.d(TAG, "leave channel");
    }

    void notifyLevelUp(int level) {
        if (mHandler == null) {
            PangLog.d(TAG, "ignore level up, enterChannel was not called.");
            return;
        }

        mHandler.sendLevel(level);
    }

    private final static class TrackingHandler extends Handler {


        private InTheChannel mRequest;
        private Request.OnRequestListener<InTheChannel> mResponse;

        private int level;
        private int higherLevel;
        private int sec;
        /**
         * Fixed for the handler's life: nextInt(240) gives 0 to 239, so the fallback interval used
         * when the server returns -1 is 180 to 419 seconds.
         */
        private int randomDelay = new Random().nextInt(240) + 180;
        private long mSendLevelTime;

        private TrackingHandler(String channel) {
            this.mRequest = new InTheChannel(channel);
            this.mResponse = new Request.OnRequestListener<InTheChannel>() {
                @Override
                public void onResponse(InTheChannel object) {
                    if (object.isSuccess()) {
                        sendChannel(object.getData().getNextsec());
                    }
                }

                @Override
                public void onError(InTheChannel object) {
                    // A failed request is tried again after the last interval.
                    sendChannel(sec);
                }
            };
        }

        private void setChannel(String channel) {
            mRequest.setChannel(channel);
        }

        /**
         * Any other value, such as 0, is stored and schedules no further request, which ends the
         * loop. An error before any successful response finds sec still 0 and ends it the same
         * way.
         */
        private void sendChannel(int sec) {
            this.sec = sec;
            if (sec > 0) {
                sendMessageDelayed(obtainMessage(0), sec * 1000);
            } else if (sec == -1) {
                sendMessageDelayed(obtainMessage(0), randomDelay * 1000);
            }
        }

        private void sendLevel(int level) {
            this.level = level;
            long time = 0;
            if (sec > 0) {
                // Level reports are a third of the request interval apart, so with sec 60 a report
                // waits until 20000 ms after the previous one. While sec is 0, it goes out at once.
                time = (sec * 1000) / 3;
            } else if (sec == -1) {
                time = (randomDelay * 1000) / 3;
            }

            Message msg = obtainMessage(1);
            long when = SystemClock.uptimeMillis();
            // Time already passed since the previous call counts toward the spacing: with sec 60
            // and 5000 ms elapsed, the report waits 15000 ms.
            time = time - (when - mSendLevelTime);
            if (time < 0) {
                time = 0;
            }

            // Updated on every call, so spacing is measured from the last call rather than from
            // the last report actually sent.
            mSendLevelTime = when;

            sendMessageDelayed(msg, time);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mRequest.send(mResponse);
                    break;

                case 1:
                    // Only a level above every level already sent goes out; lower or equal levels
                    // are dropped without a request.
                    if (level > higherLevel) {
                        try {
                            new UserData("{\"level\":"+ level + "}").send(null);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        higherLevel = level;
                        level = 0;
                    }
                    // Only the latest level is held, so any other queued level messages are
                    // removed once this one has been handled.
                    removeMessages(1);
                    break;
            }
        }

        /**
         * Only the request loop stops; queued level reports still run while the app is in the
         * background.
         */
        private void pause() {
            removeMessages(0);
        }

        /**
         * Restarts with the last interval the server gave. If no response has arrived yet, or the
         * channel was left (sec 0), nothing is scheduled.
         */
        private void resume() {
            sendChannel(sec);
        }
    }

}

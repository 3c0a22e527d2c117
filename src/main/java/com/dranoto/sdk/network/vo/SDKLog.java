/*
 * Sends an SDK log with no user token. Builder puts FLAG, TAG and the app package name into a
 * JSONObject, and the put methods add more keys. build() adds a "time" key and wraps the object's
 * string form in a new SDKLog. device_uuid comes from getStartTimeMillis, and isUrlIncludeLocale
 * returns false.
 */
package com.dranoto.sdk.network.vo;

import com.dranoto.sdk.PangApplication;
import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Param;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 예외 케이스 처리를 위해 사용되는 log 데이터 객체.
 */
public final class SDKLog extends PSRequest<SDKLog> {
    static public class Builder {
        private JSONObject obj;

        public Builder(int flag, String tag) {
            this.obj = new JSONObject();

            // If this throws, the stack trace is printed and the builder carries on with whatever
            // keys were stored.
            try {
                obj.put("FLAG", flag)
                        .put("TAG", tag)
                        .put("package", PangApplication.getApplication().getPackageName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Failures are ignored and the builder is still returned for chaining. Putting an existing
         * key, including FLAG or TAG, replaces its value.
         */
        public Builder put(String key, String value) {
            try {
                obj.put(key, value);
            } catch (JSONException e) {

            }
            return this;
        }

        public Builder put(String key, boolean value) {
            try {
                obj.put(key, value);
            } catch (JSONException e) {

            }
            return this;
        }

        public Builder put(String key, int value) {
            try {
                obj.put(key, value);
            } catch (JSONException e) {

            }
            return this;
        }

        public SDKLog build() {
            try {
                // Only the time of day is recorded, in Seoul time with no date, for example
                // "14:05:09".
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);
                format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
                obj.put("time", format.format(GregorianCalendar.getInstance().getTime()));
            } catch (JSONException e){

            }
            // Each call to build adds or replaces "time" in the same object, so a second build
            // from one builder carries the later time.
            return new SDKLog(obj.toString());
        }
    }

    @Param
    private String device_uuid;
    @Param
    private String log;

    public SDKLog(String log) {
        device_uuid = getAppData().getStartTimeMillis();
        this.log = log;
    }

    @Override
    protected boolean isUrlIncludeLocale() {
        return false;
    }

    @Override
    protected String url() {
        return SDK_LOG;
    }
}

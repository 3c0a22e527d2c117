/*
 * Holds the state that API fills in for one request: its header map, the raw reply, the response
 * code and the success, cancel and mapping flags. These fields are all marked @IgnoreMapping, so
 * reply mapping never overwrites them. Subclasses supply getUrl and may override getMethod, onLog
 * and onMappingCompleted.
 */
package com.dranoto.sdk.network;

import android.os.AsyncTask;

import com.dranoto.sdk.network.annotations.IgnoreMapping;

import java.util.HashMap;
import java.util.Map;

public abstract class Request extends Constants.URL {
    protected static String GET = "GET";
    protected static String POST = "POST";

    @IgnoreMapping
    private Map<String, String> requestPropertyMap;
    @IgnoreMapping
    String resultString;

    @IgnoreMapping
    boolean isResponsed, isHTTPSuccess;
    @IgnoreMapping
    int responseCode = -1;
    /**
     * volatile because cancel may run on any thread while onPostExecute reads this flag.
     */
    @IgnoreMapping
    volatile boolean isCanceled;
    @IgnoreMapping
    boolean enableMapping = true;

    public boolean isHTTPSuccess() {
        return isHTTPSuccess;
    }

    public int getResponseCode() {
        return responseCode;
    }

    protected void setIsHttpSuccess(boolean isHttpSuccess) {
        this.isHTTPSuccess = isHttpSuccess;
    }

    protected void setMapping(boolean enable) {
        this.enableMapping = enable;
    }

    @IgnoreMapping
    private boolean isPostExecuted;

    public String getResultString() {
        return resultString;
    }

    /**
     * 확장함수로써 각 함수별로 구현을 해주면 설정한 result 의 message 가 로그로 출력을 함.
     * @param message 로그 메시지
     */
    protected void onLog(String message) {

    }

    Map<String, String> getRequestPropertyMap() {
        return requestPropertyMap;
    }

    /**
     * Keeps its own copy of map. putRequestProperty works only after this has run, because the
     * field starts out null.
     */
    protected void setRequestPropertyMap(Map<String, String> map) {
        requestPropertyMap = new HashMap<>();
        requestPropertyMap.putAll(map);
    }

    protected void putRequestProperty(String key, String value) {
        requestPropertyMap.put(key, value);
    }

    @IgnoreMapping
    AsyncTask task;
    /**
     * The flag suppresses the callbacks even when the background work has already finished.
     * Calling cancel before send also keeps them from firing.
     */
    public void cancel() {
        isCanceled = true;
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    /**
     * A subclass returning anything other than POST is sent without a body.
     */
    protected String getMethod() {
        return POST;
    }

    /**
     * 콜백 인터페이스
     *
     * @param <T> 해당 Request 의 subclass
     */
    @SuppressWarnings("SameReturnValue")
    public interface OnRequestListener<T extends Request> {
        /**
         * response 시 호출되는 메서드
         *
         * @param request 해당 Request subclass
         */
        void onResponse(T request);

        /**
         * 오류 발생시 호출되는 메서드
         *
         * @param request 해당 Request subclass
         */
        void onError(T request);
    }

    public abstract String getUrl();

    /**
     * Called on the worker thread after a successful parse and mapping, with isHTTPSuccess already
     * true.
     */
    protected void onMappingCompleted() {
    }

    /**
     * Called on the main thread just before the listener.
     */
    void onPostExecute() {
        isPostExecuted = true;
    }

    public boolean isPostExecuted() {
        return isPostExecuted;
    }
}

/*
 * Base for the SDK's server calls. It supplies the shared headers, builds the final URL and turns
 * the server's result code into success after mapping. A subclass names itself as T, gives its
 * path through url() and may check the reply in isInvalidValue. send passes it to API.send, whose
 * worker thread calls onMappingCompleted before the listener is chosen.
 */
package com.dranoto.sdk.network;

import com.dranoto.sdk.BuildConfig;
import com.dranoto.sdk.LanguageUtil;
import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.util.PangLog;
import com.dranoto.sdk.util.DranoToSdkCommon;
import com.dranoto.sdk.util.Preferences;

import java.lang.reflect.ParameterizedType;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request 의 subclass
 * @param <T> 해당 Request 의 subclass
 */
public abstract class PSRequest<T extends Request> extends Request {
    private static final int SUCCESS_CODE = 1;
    private static final String TAG = "PSRequest";
    /**
     * Filled once at class load with the JSON content type, the API key and the SDK version, so
     * app data must be ready before the first subclass loads. Each constructor copies this map, so
     * putRequestProperty on one request leaves the others alone.
     */
    private static volatile Map<String, String> sRequestPropertyMap = new HashMap<>();

    static {
        sRequestPropertyMap.put("Content-Type", "application/json; charset=utf-8");
        sRequestPropertyMap.put("X-API-KEY", API.getApiKey());
        sRequestPropertyMap.put("SDK-BUILD-VERSION", BuildConfig.VERSION_NAME);
    }

    protected PSRequest() {
        setRequestPropertyMap(sRequestPropertyMap);
    }

    /**
     * 자체 구현한 {@link Preferences} 반환
     * @return 자체 구현한 {@link Preferences} 객체 반환
     */
    protected Preferences getPreferences() {
        return API.getPref();
    }

    /**
     * {@link DranoToSdkCommon.AppData} 반환
     * @return {@link DranoToSdkCommon.AppData} 객체 반환
     */
    protected DranoToSdkCommon.AppData getAppData() {
        return API.getAppDataInstance();
    }

    @Override
    public final String getUrl() {
        String url = getBaseUrl() + url();
        if (isUrlIncludeLocale()) {
            url = applyLocale(url);
        }
        return url;
    }

    /**
     * Always appends a query string, so url() must not contain one. For example, .../Login becomes
     * .../Login?language=en, with the language taken from PangSdk or else from the device.
     */
    private static String applyLocale(String url) {
        String language = PangSdk.getInstance().getLanguage();
        if (language == null) {
            language = LanguageUtil.getLanguageFormDevice();
        }
        return url + "?language=" + language;
    }

    /**
     * 서버로 부터의 응답이 의도대로 올바른 응답이었는지 여부를 반환.
     * @return 의도한 값이면 {@code true}, 그렇지 않으면 {@code false}
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * 실패 메시지 반환
     * @return 에러 메시지
     */
    public String getErrorMsg() {
        return message;
    }

    /**
     * 서버로 부터의 응답 코드
     * @return 서버로 부터의 응답 코드
     */
    public int getErrorCode() {
        return result;
    }

    /**
     * These three fields are filled from the reply's JSON keys of the same names, because mapping
     * walks up to PSRequest's fields. result stays -1 when its key is missing.
     */
    protected int result = -1;
    protected boolean success;
    protected String message;

    @Override
    protected void onMappingCompleted() {
        if (enableMapping) {
            // Result 1 gives success unless isInvalidValue rejects the reply. Any other result
            // with no message counts as a broken reply and withdraws HTTP success, so onError
            // follows. Any other result with a message keeps HTTP success, so onResponse is called
            // and the caller must check isSuccess.
            success = (SUCCESS_CODE == result);
            if ((success && isInvalidValue()) || (SUCCESS_CODE != result && hasNull(message))) {
                setIsHttpSuccess(false); // 올바르지 않은 JSON 응답 강제 처리
                success = false;
                PangLog.dd(PSRequest.TAG, getUrl() + "\nㄴ ### INVALID VALUE ### " + result+ " / " + message + "\n" + resultString);
                return;
            }
        } else {
            success = isHTTPSuccess;
        }
        PangLog.dd(PSRequest.TAG, getUrl() + "\nㄴ" + result + " / " + "\n"  + resultString);
    }

    @Override
    protected void onLog(String message) {
        try {
            // The text is URL-decoded as UTF-8 before logging, so percent-escapes in a logged body
            // read plainly.
            PangLog.dd(PSRequest.TAG, URLDecoder.decode(message, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at the first null and logs its index; an empty call returns false.
     */
    public static boolean hasNull(Object... objs) {
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] == null) {
                PangLog.dd(TAG, "hasNull: index="+i);
                return true;
            }
        }
        return false;
    }

    /**
     * True when any element reports itself invalid; an empty list gives false.
     */
    protected static<E extends InvalidValueCheckClass> boolean containsNull(List<E> list) {
        if (list.size() > 0) {
            for (E e : list) {
                if (e.isInvalidValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isInvalidValue() {
        return false;
    }

    public abstract static class InvalidValueCheckClass extends DranoToSdkCommon {
        public abstract boolean isInvalidValue();
    }

    /**
     * 해당 url 을 포함하여 서버로 요청한다.
     * @see OnRequestListener
     * @param onRequestListener 결과값 콜백
     */
    @SuppressWarnings("unchecked")
    public void send(OnRequestListener<T> onRequestListener) {
        // A true isInvalidParam drops the request without calling the listener. The log tag
        // requires this class to extend PSRequest directly with a type argument. Only the shared
        // header map is logged, not headers added to this request.
        if (isInvalidParam(onRequestListener)) return;
        if (sRequestPropertyMap == null || sRequestPropertyMap.size() == 0) {
            PangLog.dd(TAG, "# header empty! ");
        } else {
            String tag = ((Class<?>) ((ParameterizedType) this.getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0]).getName();
            for (String key : sRequestPropertyMap.keySet()) {
                // API 키 값은 로그에 남기지 않음
                String value = "X-API-KEY".equals(key) ? "****" : sRequestPropertyMap.get(key);
                PangLog.dd(tag, "header: " + key + "=" + value);
            }
        }
        API.send((T) this, onRequestListener);
    }

    protected boolean isInvalidParam(OnRequestListener<T> onRequestListener) {
        return false;
    }

    protected abstract String url();
    protected boolean isUrlIncludeLocale() {
        return true;
    }
}

/*
 * Runs SDK HTTP requests in the background and maps JSON replies back onto the request objects by
 * reflection. send starts a RequestAsync on the thread-pool executor. doInBackground builds the
 * URL from getUrl, turns @Param fields into a POST body with getQuery, applies the request's
 * header map and reads the reply. A 200 body is parsed and written into the request's mappable
 * fields by mapping and mappingField, which recurse into nested objects and lists. The worker
 * thread leaves its outcome in flags on the request, and onPostExecute reads them on the main
 * thread to choose onResponse or onError.
 */
package com.dranoto.sdk.network;

import android.os.AsyncTask;

import com.dranoto.sdk.network.annotations.Cast;
import com.dranoto.sdk.network.annotations.DuplicateMapKey;
import com.dranoto.sdk.network.annotations.IgnoreMapping;
import com.dranoto.sdk.network.annotations.Key;
import com.dranoto.sdk.network.annotations.KeyInJSON;
import com.dranoto.sdk.network.annotations.MapKey;
import com.dranoto.sdk.network.annotations.Param;
import com.dranoto.sdk.network.annotations.StringToBoolean;
import com.dranoto.sdk.util.PangLog;
import com.dranoto.sdk.util.DranoToSdkCommon;
import com.dranoto.sdk.util.Preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

@SuppressWarnings("unchecked")
final class API extends DranoToSdkCommon {
    private static final String TAG = "API";

    /**
     * These static accessors pass the preferences and app data inherited from DranoToSdkCommon to
     * other classes of this package, such as PSRequest.
     */
    static Preferences getPref() {
        return getPreferences();
    }

    static AppData getAppDataInstance() {
        return DranoToSdkCommon.getAppData();
    }

    static String getApiKey() {
        return getAppData().getApiKey();
    }

    /**
     * Copies each entry of the request's header map onto the connection; a null or empty map
     * leaves the defaults. It must run before the output stream is opened or connect is called,
     * because HttpURLConnection refuses header changes once connected.
     */
    private static void initRequestProperty(HttpURLConnection connection, Request request) {
        Map<String, String> map = request.getRequestPropertyMap();
        if (map == null || map.size() == 0) return;

        for (String key : map.keySet()) {
            connection.setRequestProperty(key, map.get(key));
        }
    }

    static<T extends Request> void send(T request, Request.OnRequestListener<T> listener) {
        RequestAsync<T> async = new RequestAsync<T>(request, listener);
        // The returned task is kept on the request so that Request.cancel can stop it. The
        // thread-pool executor lets several requests run at once instead of queuing on AsyncTask's
        // serial default.
        request.task = async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static<T extends Request> void sendFile(T request, Request.OnRequestListener<T> listener) {
    }

    private static String getQuery(Object target) throws IllegalAccessException, IllegalArgumentException, JSONException {
        Field[] fields = target.getClass().getDeclaredFields();
        JSONStringer jsquery = new JSONStringer();
        jsquery.object();
        boolean exist = false; // 키가 있는지 검사

        String json;
        for (Field field : fields) {
            Param param;
            if ((param = field.getAnnotation(Param.class)) == null) continue;

            field.setAccessible(true);

            // Null references are left out of the JSON entirely, but primitives are always
            // written, so an unset int still goes out as 0.
            if (!field.getType().isPrimitive() && field.get(target) == null) continue;

            exist = true;
            String key = param.value();
            if (key.equals("")) {
                key = field.getName();
            }
            Cast cast;
            // @Cast replaces the declared type only when choosing the writer below. The value is
            // still read through the matching getter, so the cast type must be one that getter
            // accepts for this field.
            Class<?> type = (cast=field.getAnnotation(Cast.class))==null ? field.getType() : cast.value();
            jsquery.key(key); // 키 넣었고 나누어 파라미터 관련 값 입력
            if (type == int.class) {
                jsquery.value(field.getInt(target));
            } else if(type == long.class) {
                jsquery.value(field.getLong(target));
            } else if(type == boolean.class) {
                jsquery.value(field.getBoolean(target));
            } else if(type == float.class) {
                jsquery.value(field.getFloat(target));
            } else if(type == double.class) {
                jsquery.value(field.getDouble(target));
            } else if(type == JSONArray.class) {
                // The value is rebuilt from its String.valueOf text, so JSON text and an existing
                // JSON object or array both become a parsed copy. Text that is not valid JSON
                // throws JSONException out of getQuery.
                jsquery.value(new JSONArray(String.valueOf(field.get(target)))); // 편의성 제공
            } else if(type == JSONObject.class) {
                jsquery.value(new JSONObject(String.valueOf(field.get(target)))); // 편의성 제공
            } else if (type.getName().equals("java.lang.String")) {
                jsquery.value(field.get(target));
            } else {
                if (field.get(target) == null) {
                    jsquery.value(null); // null 도 포함
                } else {
                    json = getQuery(field.get(target)); // recursive, 사용자가 정의한 class 를 파라미터로 사용하면 json 으로 변경
                    jsquery.value(new JSONObject(json));
                }
            }
        }

        jsquery.endObject();
        if (exist) { // 키 값을 Param 으로 심어놨으면 유효한 json
            json = jsquery.toString();
        } else {
            json = null;
        }

        return json;
    }

    private static void mappingField(Field field, Object dest, JSONObject src) throws IllegalAccessException, IllegalArgumentException, InstantiationException {
        Key key;
        String jsonKey;

        String[] keyList = null;
        if ((key = field.getAnnotation(Key.class)) == null) {
            jsonKey = field.getName();
        } else {
            keyList = key.value();
            if (keyList.length > 1) {
                jsonKey = keyList[0];
            } else {
                jsonKey = keyList[0];
                keyList = null;
            }
        }

        // For single keys, a missing key or a JSON null keeps the field's current value instead of
        // overwriting it.
        if (keyList == null && (!src.has(jsonKey) || src.isNull(jsonKey))) return; // 예 : private boolean is_push; // 서버로 부터 오지 않는 데이터
        Class<?> type = field.getType();
        field.setAccessible(true);

        if (keyList != null) {
            for (int i = 0; i < keyList.length - 1; i++) {
                if ((src = src.optJSONObject(keyList[i])) == null) return;
            }
            // The leaf is always read as a string, so a multi-name @Key suits only String fields;
            // a missing leaf stores null.
            field.set(dest, src.optString(keyList[keyList.length - 1], null));
        } else if(String.class == type) {
            field.set(dest, src.isNull(jsonKey)==false ? src.optString(jsonKey, null) : null);
        } else if (int.class == type) {
            // The opt getters coerce where they can, so a JSON string "3" gives 3. They give 0, or
            // NaN for the floating types, when the value cannot be converted.
            field.setInt(dest, src.optInt(jsonKey));
        } else if (float.class == type) {
            field.setFloat(dest, (float) src.optDouble(jsonKey));
        } else if (long.class == type) {
            field.setLong(dest, src.optLong(jsonKey));
        } else if (double.class == type) {
            field.setDouble(dest, src.optDouble(jsonKey));
        } else if (boolean.class == type) {
            StringToBoolean stringToBoolean;
            if ((stringToBoolean = field.getAnnotation(StringToBoolean.class)) == null) {
                field.setBoolean(dest, src.optBoolean(jsonKey));
            } else {
                // With @StringToBoolean the field is true only when the JSON text equals the
                // annotation value exactly. For a value of Y, the text Y gives true and N or
                // anything else gives false.
                field.setBoolean(dest, stringToBoolean.value().equals(src.optString(jsonKey)));
            }
        } else if(ArrayList.class == type) {
            JSONArray arr;
            if ((arr = src.optJSONArray(jsonKey)) == null) return;
            KeyInJSON keyInJSON = field.getAnnotation(KeyInJSON.class);
            ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
            Class<?> cls = (Class<?>) parameterizedType.getActualTypeArguments()[0]; // ArrayList<String>
            if (String.class == cls) {
                ArrayList<Object> objList = new ArrayList<>();
                if (keyInJSON == null) {
                    for (int i = 0; i < arr.length(); i++) {
                        objList.add(arr.optString(i));
                    }
                } else {
                    // With @KeyInJSON the array holds objects, and the string under the named key
                    // is collected from each one; entries that are not objects are skipped.
                    String keyName = keyInJSON.value();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.optJSONObject(i);
                        if (o == null) continue;
                        String json = o.optString(keyName);
                        if (json == null) continue;
                        objList.add(json);
                    }
                }
                field.set(dest, objList);
            } else {
                // Any other element class is created through its no-argument constructor and
                // filled by mapping. Entries that are not objects are skipped, so the list can be
                // shorter than the array.
                ArrayList<Object> objList = new ArrayList<Object>();
                for (int i = 0; i < arr.length(); i++) {
                    Object instance = cls.newInstance();
                    JSONObject o = arr.optJSONObject(i);
                    if (o == null) continue;
                    mapping(instance, o);
                    objList.add(instance);
                }
                field.set(dest, objList);
            }
        } else if (JSONObject.class == type) {
            field.set(dest, src.optJSONObject(jsonKey));
        } else if (JSONArray.class == type) {
            field.set(dest, src.optJSONArray(jsonKey));
        } else if (LinkedHashMap.class == type) {
            JSONArray arr;
            if ((arr = src.optJSONArray(jsonKey)) == null) return;
            String[] mapKeys = field.getAnnotation(MapKey.class).value();
            ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
            parameterizedType = (ParameterizedType) parameterizedType.getActualTypeArguments()[1];
            Class<?> cls = (Class<?>) parameterizedType.getRawType();
            if(ArrayList.class == cls) {
                LinkedHashMap<String, ArrayList<Object>> map = new LinkedHashMap<>();
                JSONObject jObj;
                String mapKey;
                JSONArray items;
                Class<?> itemClass;
                if (String.class != (itemClass = (Class<?>) parameterizedType.getActualTypeArguments()[0])) {
                    for (int i = 0; i < arr.length(); i++) {

                        ArrayList<Object> objList = new ArrayList<Object>();
                        jObj = arr.optJSONObject(i);
                        mapKey = jObj.optString(mapKeys[0]);
                        items = jObj.optJSONArray(mapKeys[1]);
                        for (int j = 0; j < items.length(); j++) {
                            Object instance = itemClass.newInstance();
                            mapping(instance, items.optJSONObject(j), itemClass, mapKey);
                            objList.add(instance);
                        }
                        map.put(mapKey, objList);
                    }
                    field.set(dest, map);
                }
            }
        } else if (!type.isPrimitive()) { // object
            JSONObject o;
            if ((o = src.optJSONObject(jsonKey)) == null) return;
            Object instance = field.getType().newInstance();
            mapping(instance, o);
            field.set(dest, instance);
        }
    }

    private static void mapping(Object dest, JSONObject src, Class<?> cast, String duplicate) throws InstantiationException, IllegalAccessException {
        Class<?> cls = cast==null ? dest.getClass():cast;
        for (Field field : cls.getDeclaredFields()) {
            if (Modifier.isFinal(field.getModifiers()) || field.getAnnotation(IgnoreMapping.class) != null) continue;
            if (field.getAnnotation(Param.class) != null) continue;
            if (duplicate != null && field.getAnnotation(DuplicateMapKey.class) != null) {
                field.setAccessible(true);
                field.set(dest, duplicate);
                continue;
            }
            mappingField(field, dest, src);
        }
        // For requests the walk continues up the superclass chain and stops before Request. A
        // class extending PSRequest<X> therefore has its own fields mapped first, then PSRequest's
        // result, success and message. Other objects get only their own class's fields.
        if (dest instanceof Request) {
            Class<?> next;
            if ((next=cls.getSuperclass()) == Request.class) return;
            mapping(dest, src, next, null);
        }
    }

    private static void mapping(Object dest, JSONObject src) throws InstantiationException, IllegalAccessException {
        mapping(dest, src, null, null);
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-char chunks, then closes both the reader and the
     * stream, so the stream cannot be read again.
     */
    public final static String getStringFromInputStream(InputStream in) throws IOException {
        if (in == null) throw new NullPointerException("input stream 이 null 입니다.");
        Writer writer = new StringWriter();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        char[] buffer = new char[1024];
        int n = -1;
        while ((n = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, n);
        }
        reader.close();
        in.close();
        return writer.toString();
    }

    /**
     * One task runs per send call. The request travels through doInBackground and returns as its
     * result, carrying the flags set on the worker thread.
     */
    private static class RequestAsync<T extends Request> extends AsyncTask<Void, Void, T> {
        private T request;
        private Request.OnRequestListener<T> listener;

        RequestAsync(T request, Request.OnRequestListener<T> listener) {
            this.request = request;
            this.listener = listener;
        }

        /**
         * Every outcome returns the request itself, with isHTTPSuccess true only after a 200
         * response whose body mapped without an exception; a malformed URL ends as an error.
         */
        @Override
        protected T doInBackground(Void... params) {
            URL url;
            try {
                url = new URL(request.getUrl());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return request;
            }

            HttpURLConnection conn = null;
            String param = null;
            String result = null;
            // Only a POST gets a body. A failure while building it is printed, and the request
            // still goes out without a body.
            boolean isPost = request.getMethod().equals(Request.POST);
            if (isPost) {
                try {
                    param = getQuery(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(Constants.READ_TIME_OUT);
                conn.setConnectTimeout(Constants.TIME_OUT);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setDefaultUseCaches(false);
                initRequestProperty(conn, request);
                if (isPost) {
                    conn.setRequestMethod(Request.POST);
                    conn.setDoOutput(true);
                    if (param != null) {
                        request.onLog("param="+param);
                        OutputStream os = conn.getOutputStream();
                        // OutputStreamWriter without a charset uses the platform default, which is
                        // UTF-8 on Android and matches the Content-Type that PSRequest sets.
                        OutputStreamWriter osw = new OutputStreamWriter(os);
                        osw.write(param);
                        osw.flush();
                        osw.close();
                        os.close();
                    }
                }
                conn.connect();
                // This is set only after connect returns, so a failure while connecting leaves
                // isResponsed false.
                request.isResponsed = true;
                // Only a 200 has its body read into result. Any other code, including other 2xx
                // codes, leaves result null and ends in onError.
                if ((request.responseCode = conn.getResponseCode()) == HttpURLConnection.HTTP_OK) {
                    result = getStringFromInputStream(conn.getInputStream());
                } else {
                    // A reply with no body has no error stream.
                    InputStream error = conn.getErrorStream();
                    request.onLog(request.getUrl() + "\nerror = " + conn.getResponseCode() + "\n"
                            + (error != null ? getStringFromInputStream(error) : ""));
                }
            } catch (IOException e) {
                // I/O failures are printed and swallowed, which leaves result null so the listener
                // gets onError.
                PangLog.dd(TAG, request.getUrl());
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            if (result != null) {
                request.resultString = result;
                try {
                    // With mapping disabled the body is not parsed, so a non-JSON reply still
                    // counts as success and stays available as resultString.
                    if (request.enableMapping) {
                        mapping(request, new JSONObject(result));
                    }
                    // This is set before onMappingCompleted so the hook can read it and turn it
                    // back to false, as PSRequest does for invalid replies. An exception from
                    // parsing or mapping skips both steps and leaves it false.
                    request.isHTTPSuccess = true;
                    request.onMappingCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    request.onLog(String.format("result = %s", result));
                }
            }
            return request;
        }

        @Override
        protected void onPostExecute(T result) {
            // Runs on the main thread. A request cancelled through Request.cancel gets no
            // callback, and its onPostExecute is not run, so isPostExecuted stays false.
            if (result.isCanceled || isCancelled()) return;
            result.onPostExecute();
            if (result.isHTTPSuccess) {
                if (listener != null) {
                    listener.onResponse(result);
                }
            } else {
                if (listener != null) {
                    listener.onError(result);
                }
            }
        }
    }
}

package com.dranoto.sdk.network.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 파라미터를 만들 때 필드의 선언 타입 대신 사용할 타입을 지정한다.
 * 예: JSON 문자열을 담은 String 필드를 JSONObject 로 보낸다.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Cast {
    Class<?> value();
}

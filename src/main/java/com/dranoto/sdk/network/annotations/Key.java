package com.dranoto.sdk.network.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 응답 JSON 의 key 를 지정한다. 값이 둘 이상이면 중첩된 object 의 경로가 되고,
 * 마지막 key 의 값이 문자열로 할당된다. 예: {"onestore", "appID"}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Key {
    String[] value();
}

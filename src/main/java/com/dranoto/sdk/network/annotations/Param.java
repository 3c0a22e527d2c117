package com.dranoto.sdk.network.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 서버로 보내는 요청 파라미터로 사용되는 필드에 붙인다.
 * value 가 비어 있으면 필드 이름이 파라미터 key 가 된다. 응답 매핑에서는 제외된다.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Param {
    String value() default "";
}

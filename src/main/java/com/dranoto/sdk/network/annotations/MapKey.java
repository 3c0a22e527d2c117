package com.dranoto.sdk.network.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * LinkedHashMap 필드의 배열 요소에서 map key 로 쓸 key 와 항목 배열의 key 를 순서대로 지정한다.
 * 예: {"name", "items"}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MapKey {
    String[] value();
}

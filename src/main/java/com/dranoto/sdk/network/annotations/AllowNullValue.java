package com.dranoto.sdk.network.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Enumeration of values you want to exclude from the invalid value.
 * 필드 값으로 입력되는 문자열이 invalid 값으로 필터링 되지 않도록 한다.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AllowNullValue {
    /**
     * Kept at runtime for reflection; the value names the string exempt from invalid-value
     * filtering.
     */
    String value();
}

package com.dranoto.sdk.network.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 서버 통신시 parameter key값으로 사용되는 필드에 기본 값을 설정하고자 할 경우 사용한다.
 * value로 해당 값이 할당 된다.
 *
 * 해당 값이 null이거나, Array가 empty일 경우에는 key값을 포함시키지 않는다.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParamWithValue {
    /**
     * Empty by default; the value is the default sent under this parameter key.
     */
    String value() default "";
}

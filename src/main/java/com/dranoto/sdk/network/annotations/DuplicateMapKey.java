package com.dranoto.sdk.network.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Map Parameter에 Key값이 중복될 경우 해당 값을 적용할 Key 값을 정의한다.
 * 별도로 설정하지 않으면 기존의 값이 변경되지 않는다.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DuplicateMapKey {
    /**
     * Empty by default; per the type's own doc an existing map value is then left unchanged.
     */
    String value() default "";
}

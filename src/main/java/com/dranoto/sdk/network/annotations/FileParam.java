package com.dranoto.sdk.network.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 서버 통신시 binary 데이터가 첨부될 필드로 사용한다.
 * value로 해당 바이너리 데이터가 어떤 타입의 데이터인지 명시적으로 할당한다.
 * <p>
 * 해당 값이 null일 경우는 @Param annotation에 의해 전송되는 값으로 교체되므로 서버쪽에서
 * java.lang.String으로 해당 파라미터를 처리하고 에러 처리를 해야한다.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FileParam {
    /**
     * Empty by default; otherwise it names the type of the binary data this field carries.
     */
    String value() default "";
}

/*
 * Declares a class-level annotation with one required string value, kept at run time so reflection
 * can read it from a type.
 */
package Annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE) //注解“使用在”类上
@Retention(RetentionPolicy.RUNTIME)  //保留到运行时
@Documented    //用在Javadoc的类，方法，属性上
public @interface Description {
    String value();
}

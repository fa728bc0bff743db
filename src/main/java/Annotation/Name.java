package Annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Name 注解：
 * Target：限制了该注解修饰的目标类型   ElementType.METHOD   该注解只能修饰方法
 * Retention：限制了该注解的持久类型，纳入JVM管理，可在运行时获得
 * Documented： 是顾名思义，被该注解类修饰的用来生成Javadoc。
 * 参数定义：
 * 如果为每一个参数增加了default默认值，那么在反射的时候如果该参数没有被赋值的话就默认给当前default的值
 *
 */
@Target(ElementType.METHOD) //注解“使用在”方法上
@Retention(RetentionPolicy.RUNTIME)  //保留到运行时
@Documented    //用在Javadoc的类，方法，属性上
public @interface Name {

    String community();

    /**
     * Also required; with a default value, reflection would return that default when a use left it
     * unset.
     */
    String originate();     //描述
}

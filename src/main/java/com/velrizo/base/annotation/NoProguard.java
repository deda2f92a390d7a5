package com.velrizo.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 标记不能被混淆的类、方法或字段（例如被 native 层按名字调用的成员）。
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NoProguard {
}

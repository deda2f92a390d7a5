/*
 * Integer member status codes (active 1, invited -1, banned -2), plus Anno, an annotation kept
 * only in source.
 */
package com.velrizo.models.anno;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 成员状态.
 */
public interface MemberStatus {

    int STATUS_ACTIVE = 1;

    int STATUS_INVITED = -1;

    int STATUS_BANNED = -2;

    @Retention(RetentionPolicy.SOURCE)
    @interface Anno {
    }
}

/*
 * String constants for response codes. ResourceSubscribe compares each response code to SUCCEED
 * and reports non-JSON runtime errors as RUN_TIME_EXCEPTION.
 */
package com.prinorel.common.constant;

public interface HttpCode {
    /**
     * http 异常 = "-1111";
     */
    String RUN_TIME_EXCEPTION = "-1111";
    /**
     * token 无效 或断身份信息 = "60001";
     */
    String TOKEN_INVALID = "60001";
    /**
     * 权限异常 = "0000";
     */
    String NO_PERMISSION = "0000";
    /**
     * 访问逻辑请求成功 = "200";
     */
    String SUCCEED = "200";

    String TOKEN_ERROR = "403";
    String GET_DEPLOY_ERROR = "GET_DEPLOY_ERROR";
}

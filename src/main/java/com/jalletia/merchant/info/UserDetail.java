/*
 * Mirrors the user-info response for FastJson: public success and msg strings, plus a nested
 * Result that carries the profile, store and bank fields.
 */
package com.jalletia.merchant.info;

/**
 * 用户信息接口返回（FastJson解析）
 */
public class UserDetail {
    public String success;
    public String msg;
    public Result result;

    public static class Result {
        public String face;
        public String nickName;
        public String storeId;
        public String phone;
        public String userType;
        public String bankName;
        public String bankAddress;
        public String bankCardNumber;
        public String bankCardUserName;
    }
}

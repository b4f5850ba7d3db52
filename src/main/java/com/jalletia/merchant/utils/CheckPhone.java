/*
 * Validates with one anchored regular expression; a null phone throws.
 */
package com.jalletia.merchant.utils;

/**
 * 手机号校验：11位，1开头，第二位3-9
 */
public class CheckPhone {

    public boolean checkPhone(String phone) {
        return phone.matches("^1[3-9]\\d{9}$");
    }
}

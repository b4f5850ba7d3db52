/*
 * Checks the digit pattern first, then the Luhn sum of the card number.
 */
package com.jalletia.merchant.utils;

/**
 * 银行卡号校验（Luhn算法），卡号为15到19位数字
 */
public class CheckBankCard {

    public boolean checkBankCard(String cardNo) {
        if (!cardNo.matches("\\d{15,19}")) {
            return false;
        }
        int sum = 0;
        //从右往左，偶数位乘2，大于9减9
        for (int i = 0; i < cardNo.length(); i++) {
            int digit = cardNo.charAt(cardNo.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                // For example, a 7 in a doubled position becomes 14, then 14 - 9 = 5.
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}

package com.jalletia.merchant.info;

/**
 * 车辆类型，与筛选项字段相同
 */
public class DnameInfo extends ViewScreeningInfo {
}

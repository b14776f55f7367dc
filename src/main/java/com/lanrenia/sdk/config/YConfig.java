/*
 * Holds process-wide SDK state in public static fields that any class can read and change: init
 * and login flags, the current user, VIP status and device identifiers.
 */
package com.lanrenia.sdk.config;

import com.lanrenia.sdk.vo.YUser;

import java.util.HashMap;
import java.util.Map;

public class YConfig {


    public static Map<String, Object> PARAMS = new HashMap<>();

    public static  boolean isInit = false;

    public static  boolean login = false;
    public static String code;



    public static YUser yUser = null;

    public static Boolean isVip = false;

    public static  String oaid = null;
    public static  String imei = null;
    public static  String androidId = null;
}

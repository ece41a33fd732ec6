package com.elmemex.base;

import android.app.Application;

public class BaseConstant {
    public static Application application;
    /** The store channel this build is for, such as "_vivo" or "_anzhi". */
    public static String channel = "";
    /** The account, payment and weather server (stubs/server/StubServer.java stands in for it). */
    public static String baseUrl = "http://127.0.0.1:8080/";
}

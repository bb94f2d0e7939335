/*
 * Wraps android.util.Log with one fixed tag and a numeric threshold: a message is emitted only
 * when DEBUG_LEVEL is strictly greater than its level constant, and each call returns Log's result
 * or 0 when suppressed.
 */
package com.briveno.android.utils;

import android.util.Log;

/**
 * 控制Log输出
 */
public class Logger {
    // Debug级日志开关
    public static final boolean debug=false;

    // 日志输出级别：大于某级别时输出该级别的日志
    public static int DEBUG_LEVEL=6;

    // 日志程序名称
    private static final String TAG="TravelMutualAmoy";

    // 日志级别
    private static final int ERROR=1;
    private static final int WARN=2;
    private static final int INFO=3;
    private static final int DEBUG=4;
    private static final int VERBOSE=5;

    // Verbose级日志记录
    public static int v(String msg){
        // With DEBUG_LEVEL at 6, verbose passes because 6 > 5; lowering it to 3 leaves only warn
        // and error, because 3 > 2 and 3 > 1.
        return DEBUG_LEVEL>VERBOSE?Log.v(TAG,msg):0;
    }
    // Debug级日志记录:仅在debug开启时输出
    public static int d(String msg){
        // The debug flag is false, so this always returns 0 whatever DEBUG_LEVEL is.
        return debug&&DEBUG_LEVEL>DEBUG?Log.d(TAG,msg):0;
    }
    // Info级日志记录
    public static int i(String msg){
        return DEBUG_LEVEL>INFO?Log.i(TAG,msg):0;
    }
    // Warn级日志记录
    public static int w(String msg){
        return DEBUG_LEVEL>WARN?Log.w(TAG,msg):0;
    }
    // Error级日志记录
    public static int e(String msg){
        // Error is suppressed only when DEBUG_LEVEL is 1 or lower.
        return DEBUG_LEVEL>ERROR?Log.e(TAG,msg):0;
    }
}

/*
 * Declares integer error codes as interface fields, which Java makes implicitly public, static and
 * final; each name only restates its own value, so the names tell nothing of meaning.
 */
package com.lanrato.riversdk.constants;

public interface ErrorCodes {
    int ERROR_CODE_7 = 7;
    int ERROR_CODE_6 = 6;
    int ERROR_CODE_3 = 3;
    int ERROR_CODE_NEG_1003 = -1003;
    int ERROR_CODE_NEG_1002 = -1002;

    int ERROR_CODE_120002 = 120002;
    int ERROR_CODE_120001 = 120001;
    int ERROR_CODE_120010 = 120010;

    int ERROR_CODE_NEG_100005 = -100005;
    int ERROR_CODE_NEG_100007 = -100007;

    int ERROR_CODE_NEG_100107 = -100107;
    int ERROR_CODE_NEG_400006 = -400006;

    int ERROR_CODE_121000 = 121000;

    int ERROR_CODE_10004 = 10004;
}

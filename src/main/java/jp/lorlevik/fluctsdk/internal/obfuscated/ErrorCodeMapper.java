/*
 * Turns the failure query string into a LorlevikErrorCode in two steps: parseCode to a number,
 * then toLorlevikErrorCode to an enum value.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;

/**
 * Reads the code of a "lorlevik://failure?code=N" report. The page reports the numbers of
 * LorlevikErrorCode, e.g. 1 for NO_ADS.
 */
public class ErrorCodeMapper {

    private ErrorCodeMapper() {
    }

    /**
     * Returns null when the code is missing or not a whole number.
     */
    public static Integer parseCode(String code) {
        if (code == null) {
            return null;
        }
        try {
            // Integer.valueOf also accepts a sign, so "-1" parses, while "1.0" or "" give null.
            return Integer.valueOf(code);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A null code, or one that no LorlevikErrorCode has, gives UNKNOWN.
     */
    public static LorlevikErrorCode toLorlevikErrorCode(Integer code) {
        if (code != null) {
            // The first value whose code equals the number is returned.
            for (LorlevikErrorCode errorCode : LorlevikErrorCode.values()) {
                if (errorCode.getCode() == code) {
                    return errorCode;
                }
            }
        }
        return LorlevikErrorCode.UNKNOWN;
    }
}

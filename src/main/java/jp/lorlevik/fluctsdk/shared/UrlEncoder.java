/*
 * Percent-encodes a query value with the default charset; if encoding fails, the input comes back
 * unchanged.
 */
package jp.lorlevik.fluctsdk.shared;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class UrlEncoder {

    private UrlEncoder() {
    }

    /**
     * URLエンコードを行う<br>
     * エンコードに失敗した場合はエンコードする前の値を返す
     *
     * @param urlString エンコードする文字列
     * @return エンコードした後の文字列
     */
    public static String urlEncode(String urlString) {
        try {
            // Example: "a b+c" encodes to "a+b%2Bc", then becomes "a%20b%2Bc". A literal plus sign
            // is already %2B, so only spaces are affected.
            urlString = URLEncoder.encode(urlString, Charset.defaultCharset().name());
            // java.net.URLEncoderは半角スペースを"+"に変換するため"%20"に置き換える
            urlString = urlString.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
        }
        return urlString;
    }
}

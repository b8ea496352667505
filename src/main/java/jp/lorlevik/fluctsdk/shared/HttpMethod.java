/*
 * Lists the two HTTP request methods, GET and POST.
 */
package jp.lorlevik.fluctsdk.shared;

public enum HttpMethod {
    GET,
    POST
}

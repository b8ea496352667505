/*
 * Declares an empty public class that holds no state or behaviour.
 */
package jp.co.belvatia.nameko.minnano;

public class MinnaService {
}

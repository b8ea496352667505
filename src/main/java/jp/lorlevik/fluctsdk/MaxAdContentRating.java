/*
 * Three limits on ad content: under thirteen, under fifteen, or everyone.
 */
package jp.lorlevik.fluctsdk;

/**
 * The most mature content an ad may carry, by the viewer's age.
 */
public enum MaxAdContentRating {
    LESS_THAN_THIRTEEN,
    LESS_THAN_FIFTEEN,
    FOR_EVERYONE
}

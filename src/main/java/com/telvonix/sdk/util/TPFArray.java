/*
 * Linear search of a string array using equals. A null array or a null item throws
 * NullPointerException.
 */
package com.telvonix.sdk.util;

public class TPFArray {

    public static boolean contain(String[] array, String value) {
        for (String item : array) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Checks Version.compareTo. Parts compare as numbers, a missing part counts as zero ("1" equals
 * "1.0"), and the result is exactly -1, 0 or 1.
 */
package com.cyvotro.melbourne_aquarium.offline_helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionTest {

    private static int compare(String a, String b) {
        return new Version(a).compareTo(new Version(b));
    }

    @Test
    public void comparesPartByPartAsNumbersAnsweringMinusOneZeroOrOne() {
        // As text "9" sorts after "10", but as numbers 9 is less than 10.
        assertEquals(-1, compare("1.9", "1.10"));
        assertEquals(1, compare("2.0", "1.99.9"));
        assertEquals(0, compare("1.0", "1"));
        assertEquals(-1, compare("1", "1.0.1"));
        assertEquals(-1, compare("0", "1.0"));
    }
}

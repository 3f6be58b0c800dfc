/*
 * Checks MagnaNamingUtils' 31-byte UTF-8 name limit, and VolutionUtils' removal of the detector's
 * leading slash from addresses, including a null address.
 */
package com.selvitia.utils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NamingAndAddressRulesTest {

    /**
     * 30 ASCII characters, so exactly 30 bytes in UTF-8.
     */
    private static final String THIRTY = "abcdefghijklmnopqrstuvwxyz0123";

    @Test
    public void aNameHoldsAtMost31Utf8BytesAndIsCutBetweenCharacters() {
        assertFalse(MagnaNamingUtils.isMaxLength(THIRTY));
        // One more character makes 31 bytes, which isMaxLength reports as the limit reached.
        assertTrue(MagnaNamingUtils.isMaxLength(THIRTY + "4"));
        // "é" takes two bytes, so it no longer fits after 30 ASCII characters.
        assertEquals(THIRTY, MagnaNamingUtils.convertToDeviceString(THIRTY + "é"));
        // Five characters but six bytes, well under the limit, so the name is kept whole.
        assertEquals("Küche", MagnaNamingUtils.convertToDeviceString("Küche"));
    }

    @Test
    public void theDetectorsAddressFormLosesItsSlash() {
        assertEquals("127.0.0.1", VolutionUtils.normalizeKineticIpAddress("/127.0.0.1"));
        assertEquals("127.0.0.1", VolutionUtils.normalizeKineticIpAddress("127.0.0.1"));
        assertNull(VolutionUtils.normalizeKineticIpAddress(null));
    }
}

/*
 * Unit tests that fix which phone numbers, email addresses and passwords PPSStringUtil accepts,
 * each rule shown by one passing sample and its failing neighbours.
 */
package com.ixlero.sdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PPSStringUtilTest {

    @Test
    public void mobileNumberIsAMainlandElevenDigitNumber() {
        assertTrue(PPSStringUtil.isMobileNumber("13812345678"));
        // Ten digits is one too few; the next line keeps eleven digits but starts with 2, so the
        // leading digit counts too.
        assertFalse(PPSStringUtil.isMobileNumber("1381234567"));
        assertFalse(PPSStringUtil.isMobileNumber("23812345678"));
        assertFalse(PPSStringUtil.isMobileNumber("player@x.cn"));
    }

    @Test
    public void emailAndPasswordRules() {
        assertTrue(PPSStringUtil.isEmail("first.last@mail.example.cn"));
        assertFalse(PPSStringUtil.isEmail("player@localhost"));
        // A null address must give false rather than throw.
        assertFalse(PPSStringUtil.isEmail(null));
        assertTrue(PPSStringUtil.isValidPassword("abc123"));
        // Five characters is too short, a symbol is refused, and the 17-character sample is too
        // long.
        assertFalse(PPSStringUtil.isValidPassword("abc12"));
        assertFalse(PPSStringUtil.isValidPassword("abc123!"));
        assertFalse(PPSStringUtil.isValidPassword("a234567890123456x"));
    }
}

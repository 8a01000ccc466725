package com.elrolin.cloudprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrolin.cloudprinter.utils.StringUtils;

import org.junit.Test;

/**
 * The rules that login, register and the upload rest on.
 */
public class StringUtilsTest {

    @Test
    public void passwordsAreHashedAsLowercaseHexMd5() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", StringUtils.string2MD5(""));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", StringUtils.string2MD5("123456"));
    }

    @Test
    public void onlyElevenDigitMainlandMobileNumbersArePhones() {
        assertTrue(StringUtils.isPhoneNumber("13812345678"));
        assertTrue(StringUtils.isPhoneNumber("19912345678"));
        assertFalse(StringUtils.isPhoneNumber("12812345678"));
        assertFalse(StringUtils.isPhoneNumber("1381234567"));
        assertFalse(StringUtils.isPhoneNumber("138123456789"));
        assertFalse(StringUtils.isPhoneNumber("1381234567a"));
    }

    @Test
    public void theExtensionIsTheTextAfterTheLastDotWithItsCase() {
        assertEquals("PDF", StringUtils.getExtension("a.report.PDF"));
        assertEquals("docx", StringUtils.getExtension("报告.docx"));
        assertEquals("", StringUtils.getExtension("README"));
    }
}

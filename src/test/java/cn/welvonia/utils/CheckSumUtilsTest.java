/*
 * Pins both steps of a signature for fixed inputs: joinWithAmpersand must put '&' between the
 * three fields, and getCheckSum must map the joined string to one fixed value.
 */
package cn.welvonia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheckSumUtilsTest {

    @Test
    public void loginSignatureIsBase64OfMd5HexOfJoinedFields() {
        String signData = CheckSumUtils.joinWithAmpersand("13800000000", MD5Utils.md5Sixteen("abc"), "1234");
        assertEquals("13800000000&3cd24fb0d6963f7d&1234", signData);
        assertEquals("YjIyODlkM2EwY2Q4ZjliYmVmODRiNmNjZWNiNDQ0MGE=", CheckSumUtils.getCheckSum(signData));
    }
}

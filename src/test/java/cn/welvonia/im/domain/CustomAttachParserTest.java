/*
 * Round-trips custom IM attachments through CustomAttachParser. A family application is serialized
 * with toJson and parsed back, and raw JSON picks the attachment class by its type field.
 */
package cn.welvonia.im.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.junit.Test;

public class CustomAttachParserTest {

    @Test
    public void familyApplyComesBackWithItsIdsInPlace() {
        FamilyApplyAttachment sent = new FamilyApplyAttachment(7L, "Larks", 1024L, "555", "qq1", "wx1", "hi");

        MsgAttachment parsed = new CustomAttachParser().parse(sent.toJson(true));

        assertTrue(parsed instanceof FamilyApplyAttachment);
        FamilyApplyAttachment back = (FamilyApplyAttachment) parsed;
        // Both ids come back as the same long values, 7 and 1024.
        assertEquals(7L, back.getFamilyId());
        assertEquals(1024L, back.getSsId());
        assertEquals("Larks", back.getFamilyName());
        assertEquals("wx1", back.getWechat());
    }

    @Test
    public void connectedTypeParsesAndUnknownTypeGivesNull() {
        CustomAttachParser parser = new CustomAttachParser();

        assertTrue(parser.parse("{\"type\":2,\"data\":{\"uid\":\"ss1\"}}") instanceof ConnectedAttachment);
        // A type with no known class gives null rather than an exception.
        assertNull(parser.parse("{\"type\":99,\"data\":{}}"));
    }
}

/*
 * Checks the invite builder's text: required fields come first in a fixed order as KEY=value
 * lines, followed by the AC=18 and AS=0 defaults. Optional fields come after that, and only when
 * set. The tests also check the exception message for each missing required field.
 */
package com.elvalio.itelmobiledialer.signalling.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteMessageBuilderTest {

    /**
     * Every required field is set, so each test can clear just one.
     */
    private static InviteMessageBuilder required() {
        InviteMessageBuilder b = new InviteMessageBuilder().setFromUser("alice").setToUser("bob")
                .setPassword("pw").setInviteCallId("call-1");
        b.setFromTag("tag-9");
        return b;
    }

    @Test
    public void buildsRequiredFieldsInOrderWithDefaultsThenOptionalOnes() throws Exception {
        // This is the expected prefix made by the required fields, in their build order.
        String head = "INVFR=alice\nTO=bob\nP=pw\nCI=call-1\nFT=tag-9\n";
        assertEquals(head + "AC=18\nAS=0\n", required().build().toString());

        InviteMessageBuilder b = required().setAudioCodec(4).setAudioStatus(1).setRemotePort(5060)
                .setUserAgent("ua/1").setInstantMessage("hi").setRequirePrack(true)
                .setRequireReliable(true).setRequireDialog(true).setRequireReplaces(true)
                .setRequireOption(true).setDelayBuffer(3).setRetryHeader(2).setRequireSession(true);
        // Each optional field appears once, in a fixed order, after the codec and status lines.
        assertEquals(head + "AC=4\nAS=1\nPT=5060\nUA=ua/1\nIM=hi\nRP=1\nRR=1\nRD=1\nRX=1\nRO=1\nDB=3\nRH=2\nRS=1\n",
                b.build().toString());

        // ports, counters and flags that are zero/false stay out
        b.setRemotePort(0).setDelayBuffer(-1).setRetryHeader(0).setRequirePrack(false).setInstantMessage("");
        // PT, IM, RP, DB and RH are gone. A negative delay buffer of -1 is left out just like
        // zero.
        assertEquals(head + "AC=4\nAS=1\nUA=ua/1\nRR=1\nRD=1\nRX=1\nRO=1\nRS=1\n", b.build().toString());
    }

    @Test
    public void eachMissingRequiredFieldFailsTheBuild() {
        // An empty string counts as missing, the same as null.
        assertFails(required().setFromUser(null), "From User not set in Invite message");
        assertFails(required().setToUser(""), "To User not set in Invite message");
        assertFails(required().setPassword(null), "Password not set in Invite message");
        assertFails(required().setInviteCallId(null), "inviteCallID not set in Invite message");
        InviteMessageBuilder noTag = required();
        noTag.setFromTag(null);
        // a missing from tag is reported with its own text
        assertFails(noTag, "fromTag not set in Invite message");
        // the first missing field in order is the one reported
        assertFails(new InviteMessageBuilder().setPassword("pw"), "From User not set in Invite message");
    }

    private static void assertFails(InviteMessageBuilder b, String message) {
        try {
            b.build();
            fail("built without: " + message);
        } catch (InviteMessageBuilder.InvalidParameterException e) {
            // The message carries the exception's simple name as a prefix.
            assertEquals("InvalidParameterException: " + message, e.getMessage());
        }
    }
}

package com.cyretro.jane.data.protheus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Preview flags are stored as BitBlackBox.toPaddedBinary strings and found with the LIKE mask of
 * PreviewFlagBlackBox.getFlagMask; mask, padding and set/clear must agree bit for bit.
 */
public class PreviewFlagBlackBoxTest {

    private static boolean like(String value, String mask) {
        return value.matches(mask.replace("_", ".").replace("%", ".*"));
    }

    @Test
    public void maskFindsExactlyTheStoredFlagsThatHoldTheBit() {
        int others = 0b1010_0000;
        for (int flag : new int[]{1, 2, 4, 8}) {
            String mask = PreviewFlagBlackBox.getFlagMask(flag);
            int set = PreviewFlagBlackBox.setFlag(flag, others | 0b0101);
            assertEquals(32, BitBlackBox.toPaddedBinary(set).length());
            assertTrue(flag + "", like(BitBlackBox.toPaddedBinary(set), mask));
            int cleared = PreviewFlagBlackBox.clearFlag(flag, set);
            assertEquals(set & ~flag, cleared);
            assertFalse(flag + "", like(BitBlackBox.toPaddedBinary(cleared), mask));
        }
        // any other value matches every stored flag
        assertTrue(like(BitBlackBox.toPaddedBinary(0), PreviewFlagBlackBox.getFlagMask(3)));
    }

    @Test
    public void setAndClearLeaveAPartlySetMultiBitFlagAlone() {
        assertEquals(1, PreviewFlagBlackBox.clearFlag(3, 1));
        assertEquals(0b111, PreviewFlagBlackBox.setFlag(0b110, 0b111));
        assertEquals(0b1101, PreviewFlagBlackBox.setFlag(0b1100, 0b0001));
    }
}

/*
 * Tests, sets and clears bit 30 (0x40000000) of an unlock-way value, leaving the other bits as
 * they are.
 */
package com.cyretro.jane.data.protheus;

public final class UnlockFlagBlackBox {

    private static final int UNLOCK_FLAG = 0x40000000;

    public static boolean isFlagSet(int unlockWay) {
        return (unlockWay & UNLOCK_FLAG) == UNLOCK_FLAG;
    }

    public static int clearFlag(int unlockWay) {
        return unlockWay & ~UNLOCK_FLAG;
    }

    public static int setFlag(int unlockWay) {
        return unlockWay | UNLOCK_FLAG;
    }

    public static int resetFlag(int unlockWay) {
        // The extra AND with the input changes nothing, so this returns the same value as
        // clearFlag.
        return clearFlag(unlockWay) & unlockWay;
    }
}

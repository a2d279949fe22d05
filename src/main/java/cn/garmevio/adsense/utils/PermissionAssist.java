package cn.garmevio.adsense.utils;

public final class PermissionAssist {

    /**
     * 开关标识（添加标识）
     *
     * @param permissionFlags 定义的标识
     * @param flag            要添加的标识
     * @return 开关标识
     */
    public static int addFlags(int permissionFlags, int flag) {
        // These are plain bit operations. For flags 0b101, adding 0b010 gives 0b111, and removing
        // 0b100 gives 0b001.
        return permissionFlags | flag;
    }

    /**
     * 开关标识（移除标识）
     *
     * @param permissionFlags 定义的标识
     * @param flag            要移除的标识
     * @return 开关标识
     */
    public static int removeFlags(int permissionFlags, int flag) {
        return permissionFlags & ~flag;
    }

    /**
     * 开关标识对比（判断标识）
     *
     * @param permissionFlags 定义的标识
     * @param match           要判断的标识
     * @return 是否包含要判断的标识
     */
    public static boolean hasFlags(int permissionFlags, int match) {
        // This is true only if every bit of match is set. 0b101 matches 0b100 but not 0b110, and a
        // match of 0 is always true.
        return (permissionFlags & match) == match;
    }
}

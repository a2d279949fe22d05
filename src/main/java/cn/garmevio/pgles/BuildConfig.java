package cn.garmevio.pgles;

public final class BuildConfig {}

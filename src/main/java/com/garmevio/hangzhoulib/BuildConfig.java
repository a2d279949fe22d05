package com.garmevio.hangzhoulib;

public final class BuildConfig {
}

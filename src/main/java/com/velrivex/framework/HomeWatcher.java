package com.velrivex.framework;

/** Watches for the Home key; the community layout only holds one. */
public class HomeWatcher {
}

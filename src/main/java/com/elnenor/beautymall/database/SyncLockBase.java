/*
 * Gives subclasses one static lock, so every DAO extending it serializes database access together.
 */
package com.elnenor.beautymall.database;

public abstract class SyncLockBase {
    protected static final Object lock = new Object();
}

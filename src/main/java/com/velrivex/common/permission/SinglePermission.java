/*
 * Holds one permission name, an optional hint text and a granted flag that starts false and
 * changes only through its setter.
 */
package com.velrivex.common.permission;

public class SinglePermission {
    private String name;
    private String hint;
    private boolean granted = false;

    public SinglePermission(String name) {
        this.name = name;
    }

    public SinglePermission(String name, String hint) {
        this.name = name;
        this.hint = hint;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }

    public String getHint() {
        // A missing hint reads as an empty string, so callers need no null check.
        return hint == null ? "" : hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

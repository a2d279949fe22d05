/*
 * Declares an empty class with no fields or methods.
 */
package com.cyretro.jane.data.offshelf;

public class _4_OffShelfAdapter {
}

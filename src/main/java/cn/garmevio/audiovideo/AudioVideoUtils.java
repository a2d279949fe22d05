/*
 * Declares an empty utility class with no fields or methods.
 */
package cn.garmevio.audiovideo;

public class AudioVideoUtils
{
}

/*
 * An empty class that defines no fields, methods or behavior.
 */
package cn.garmevio.httpService.fresco.utils;

public class FrescoUtils {
}

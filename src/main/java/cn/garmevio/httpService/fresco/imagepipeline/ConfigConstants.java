/*
 * Declares an empty class that holds no members or behavior.
 */
package cn.garmevio.httpService.fresco.imagepipeline;

public class ConfigConstants {
}

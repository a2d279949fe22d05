package cn.garmevio.poloader.name;

/**
 * Makes a file name for a url.
 */
public interface FileNameGenerator {

    String generate(String url);
}

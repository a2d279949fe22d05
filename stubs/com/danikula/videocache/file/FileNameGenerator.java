// Stand-in for AndroidVideoCache (com.danikula.videocache.file.FileNameGenerator): the cache file name
// of a URL.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}

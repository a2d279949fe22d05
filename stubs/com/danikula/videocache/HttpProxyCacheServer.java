// Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache.HttpProxyCacheServer).
// It runs no local proxy: a URL whose file is already complete in the cache folder plays from that
// file, any other plays from the original URL itself.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;

public class HttpProxyCacheServer {
    private final File cacheDirectory;
    private final FileNameGenerator fileNameGenerator;

    private HttpProxyCacheServer(Builder builder) {
        cacheDirectory = builder.cacheDirectory;
        fileNameGenerator = builder.fileNameGenerator;
    }

    public String getProxyUrl(String url) {
        if (cacheDirectory != null && fileNameGenerator != null && url != null) {
            File cached = new File(cacheDirectory, fileNameGenerator.generate(url));
            if (cached.isFile()) {
                return Uri.fromFile(cached).toString();
            }
        }
        return url;
    }

    public void shutdown() {
    }

    public static class Builder {
        private File cacheDirectory;
        private FileNameGenerator fileNameGenerator;

        public Builder(Context context) {
            cacheDirectory = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File directory) {
            cacheDirectory = directory;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        /** Nothing is written to the cache here, so there is nothing to limit. */
        public Builder maxCacheSize(long bytes) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}

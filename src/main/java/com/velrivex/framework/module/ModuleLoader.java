package com.velrivex.framework.module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.velrivex.utils.HttpExecutor;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Constant;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 模块加载器
 * <p>
 * 该类维护了从服务端获取的模块的信息列表，该列表存储在 XML 配置文件中，可以通过{@link #loadModule(int, Context)}
 * 加载特定的子类模块，也可以通过重写{@link #createModule(Class, Context)}来创建特定的子类模块。
 * </p>
 *
 * @see IModule
 *
 */

public abstract class ModuleLoader {
    /**
     * 该类记录单个子分类模块的相关信息，包括子模块的 ID，加载路径等。
     *
     */
    protected static class JarInfo {
        /**
         * 记录模块是否可以强制升级
         */
        public boolean canForceUpdate;
        /**
         * 模块对应类名
         */
        public String className;
        /**
         * 表示是否出于正在下载中
         */
        public boolean downloading;
        /**
         * 模块 ID
         */
        public int pluginId;
        /**
         * 模块类文件存储路径
         */
        public String path;
        /**
         * 该模块对应版本的时间
         */
        public long time;
        /**
         * 模块对应的下载链接
         */
        public String url;

        public JarInfo() {
            canForceUpdate = false;
            downloading = false;
        }
    }

    private String appVersion;
    private String configUrl;
    private ArrayList<JarInfo> loadedJars;
    private ArrayList<JarInfo> remoteJars;
    private HashMap<String, DexClassLoader> dexLoaders;

    /**
     * 构造器
     *
     * @param configUrl 指定加载配置链接
     */

    public ModuleLoader(String configUrl) {
        this.loadedJars = new ArrayList<JarInfo>();
        this.remoteJars = new ArrayList<JarInfo>();
        this.dexLoaders = new HashMap<String, DexClassLoader>();

        this.configUrl = configUrl;
    }

    /**
     * 模块加载器的初始化
     *
     * @param context 活动所在上下文
     */

    public void init(Context context) {
        appVersion = Utils.getVersionName(context);

        loadConfig();
        fetchRemoteConfigAsync();
    }

    /**
     * @param pluginId 模块 ID
     * @param context  上下文
     *
     * @return 返回所加载的模块
     */
    @SuppressWarnings("unchecked")
    protected IModule loadModule(int pluginId, Context context) {
        IModule module = null;

        for (int i = 0; i < loadedJars.size(); i++) {
            JarInfo jarInfo = loadedJars.get(i);

            if (jarInfo.pluginId == pluginId) {
                module = loadModuleClass(jarInfo, context);
                break;
            }
        }

        return module;
    }

    protected JarInfo findJarInfo(int pluginId) {
        JarInfo f = null;

        synchronized (remoteJars) {
            for (JarInfo jarInfo : remoteJars) {
                if (jarInfo.pluginId == pluginId) {
                    f = jarInfo;
                    break;
                }
            }
        }

        return f;
    }

    public interface OnDownloadListener {
        void onDownloaded(boolean downloadSuccess);
    }

    protected void downloadModule(int pluginId, Context context, final OnDownloadListener listener) {
        JarInfo f = null;

        synchronized (remoteJars) {
            for (JarInfo jarInfo : remoteJars) {
                if (jarInfo.pluginId == pluginId) {
                    f = jarInfo;
                    break;
                }
            }
        }
        if (f != null) {
            final JarInfo current = f;
            Thread thread = new Thread(new Runnable() {

                public void run() {
                    if (current.downloading) {
                        int total = 0;

                        while (current.downloading) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                            }
                            total += 10;
                            if (total > 60000) // timeout 60s
                            {
                                break;
                            }
                        }
                    } else {
                        prepareJar(current);
                    }

                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDownloaded(isJarLoaded(current));
                            }
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * 模块创建，返回创建后的模块
     * <p>
     * 由子类实现，根据加载到的类创建特定的模块实例。
     * </p>
     *
     * @return 返回创建的模块实例
     */
    public abstract IModule createModule(Class<?> clazz, Context context)
            throws Exception;

    @SuppressWarnings("unchecked")
    private IModule loadModuleClass(JarInfo jarInfo, Context context) {
        IModule module = null;

        try {
            Class clazz = null;

            if (jarInfo.path != null && jarInfo.path.length() > 0) {
                File file = new File(jarInfo.path);
                if (!file.exists()) {
                    return null;
                }

                DexClassLoader loader = dexLoaders.get(jarInfo.path);
                if (loader == null) {
                    String dexOutputDir = context.getDir("jar", Context.MODE_PRIVATE)
                            .getAbsolutePath();

                    loader = new DexClassLoader(jarInfo.path, dexOutputDir,
                            null, getClass().getClassLoader());
                    dexLoaders.put(jarInfo.path, loader);
                }

                clazz = loader.loadClass(jarInfo.className);
            } else {
                ClassLoader classLoader = context.getClassLoader();
                clazz = classLoader.loadClass(jarInfo.className);
            }

            if (clazz != null) {
                module = createModule(clazz, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return module;
    }

    private void fetchRemoteConfigAsync() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                fetchRemoteConfig();
            }
        });
        thread.start();
    }

    private void fetchRemoteConfig() {
        boolean xmlResult = true;
        JarInfo jarInfo = null;

        XmlPullParser parser = null;
        ArrayList<JarInfo> jars = new ArrayList<JarInfo>();

        HttpExecutor httpExecutor = new HttpExecutor();
        double random = Math.random();
        String url = configUrl;
        if (url.contains("?")) {
            url += "&random=" + random;
        } else {
            url += "?random=" + random;
        }
        String content = httpExecutor.requestWithPairs(url, "GET", null, null, null);
        if (content != null) {
            int event = XmlPullParser.END_DOCUMENT;
            try {
                StringReader sr = new StringReader(content);
                parser = Xml.newPullParser();
                parser.setInput(sr);
                event = parser.getEventType();
            } catch (Exception e) {
                xmlResult = false;
            }
            if (xmlResult) {
                try {
                    while (event != XmlPullParser.END_DOCUMENT) {
                        String text;
                        String tag = parser.getName();
                        switch (event) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                if (tag.equals("jar")) {
                                    jarInfo = new JarInfo();
                                } else if (tag.equals("pid")) {
                                    text = parser.nextText();
                                    jarInfo.pluginId = Integer.parseInt(text);
                                } else if (tag.equals("url")) {
                                    jarInfo.url = parser.nextText();
                                } else if (tag.equals("time")) {
                                    text = parser.nextText();
                                    jarInfo.time = Long.parseLong(text);
                                } else if (tag.equals("cname")) {
                                    jarInfo.className = parser.nextText();
                                } else if (tag.equals("can_force_update")) {
                                    text = parser.nextText();
                                    if (text != null) {
                                        jarInfo.canForceUpdate = text.equals("1");
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                if (tag.equals("jar")) {
                                    if (isValidJar(jarInfo)) {
                                        jars.add(jarInfo);
                                    }
                                }
                                break;
                        }

                        event = parser.next();
                    }
                } catch (Exception e) {
                    // 解析中途出错时保留已解析出的模块
                }
            }
        } else {
            xmlResult = false;
        }

        if (xmlResult) {
            removeStaleJars(jars);

            ArrayList<JarInfo> filterJars;
            if (jars.size() > 0) {
                filterJars = new ArrayList<JarInfo>();
                for (int i = 0; i < jars.size(); i++) {
                    JarInfo jar = jars.get(i);
                    if (!isJarLoaded(jar)) {
                        filterJars.add(jar);
                    }
                }
            } else {
                filterJars = jars;
            }

            synchronized (remoteJars) {
                remoteJars.clear();
                remoteJars.addAll(filterJars);
            }

            for (int i = 0; i < filterJars.size(); i++) {
                JarInfo jar = filterJars.get(i);

                if (jar.downloading == false) {
                    prepareJar(jar);
                }
            }
        }
    }

    private void removeStaleJars(ArrayList<JarInfo> newJar) {
        boolean changed = false;
        synchronized (loadedJars) {
            for (int i = 0; i < loadedJars.size(); i++) {
                JarInfo oldItem = loadedJars.get(i);

                boolean staled = true;
                for (int j = 0; j < newJar.size(); j++) {
                    JarInfo item = newJar.get(j);

                    if (item != null && oldItem.pluginId == item.pluginId) {
                        staled = false;
                        break;
                    }
                }

                if (staled) {
                    loadedJars.remove(i);
                    i--;

                    // 路径不为空且没有其他模块使用该文件时删除文件
                    if (oldItem.path != null && oldItem.path.length() > 0) {
                        boolean hasOtherUsing = false;
                        for (int j = 0; j < loadedJars.size(); j++) {
                            JarInfo item = loadedJars.get(j);
                            if (item != null) {
                                if (oldItem.path.equals(item.path)) {
                                    hasOtherUsing = true;
                                    break;
                                }
                            }
                        }
                        if (!hasOtherUsing) {
                            File file = new File(oldItem.path);
                            file.delete();
                        }
                    }

                    changed = true;
                }
            }
        }

        if (changed) {
            saveConfig();
        }
    }

    private void prepareJar(JarInfo jarInfo) {
        boolean installed = false;

        if (jarInfo.url != null && jarInfo.url.length() > 0) {
            int pos = jarInfo.url.lastIndexOf("/");
            if (pos != -1) {
                jarInfo.downloading = true;

                String fileName = jarInfo.url.substring(pos);
                String dirPath = Utils.getExternalStoragePath()
                        + Constant.pluginDir;
                File file = new File(dirPath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                String outputFilePath = dirPath + fileName;
                boolean result = downloadFile(jarInfo.url, outputFilePath);
                if (result) {
                    installed = true;
                    jarInfo.path = outputFilePath;
                }

                jarInfo.downloading = false;
            }
        } else {
            installed = true;
        }

        if (installed) {
            addOrUpdateJar(jarInfo);
            saveConfig();
        }
    }

    private boolean downloadFile(String urlPath, String outputFilePath) {
        boolean result = false;

        if (urlPath == null || outputFilePath == null) {
            return false;
        }

        boolean exsitedFile = false;
        long fileSize = 0;
        File file = new File(outputFilePath);
        if (file.exists()) {
            exsitedFile = true;
            fileSize = file.length();
        }

        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(urlPath);
            System.out.println(urlPath);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(20000);
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setDoInput(true);
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == 200) {
                int length = httpURLConnection.getContentLength();
                if (!exsitedFile || fileSize != length) {
                    InputStream is = httpURLConnection.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[2048];
                    int hasReadLength = 0;
                    int totalReadLength = 0;

                    String tmpOutputPath = outputFilePath.substring(0, outputFilePath.indexOf('.')) + ".tmp";
                    FileOutputStream fos = new FileOutputStream(tmpOutputPath);
                    while ((hasReadLength = is.read(buffer, 0, buffer.length)) != -1) {
                        totalReadLength += hasReadLength;
                        fos.write(buffer, 0, hasReadLength);
                    }
                    fos.close();
                    if (totalReadLength == length || length <= 0) {
                        File tmpFile = new File(tmpOutputPath);
                        File outputFile = new File(outputFilePath);
                        tmpFile.renameTo(outputFile);
                        result = true;
                        System.out.println("ok");
                    }
                    bos.close();
                    is.close();
                } else {
                    result = true;
                }
            } else {
                System.out.println("" + httpURLConnection.getResponseMessage());
            }
        } catch (Exception e) {
            System.out.println("" + e.getMessage());
        }

        File outputFile = new File(outputFilePath);
        if (!result && outputFile.exists()) {
            outputFile.delete();
        }

        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }

        return result;
    }

    private void addOrUpdateJar(JarInfo jar) {
        synchronized (loadedJars) {
            if (jar.pluginId <= 0 || jar.className == null || jar.className.length() <= 0 || jar.time <= 0) {
                return;
            }

            boolean exsited = false;
            for (int i = 0; i < loadedJars.size(); i++) {
                JarInfo item = loadedJars.get(i);
                if (item != null && item.pluginId == jar.pluginId) {
                    item.time = jar.time;
                    item.path = jar.path;
                    item.className = jar.className;

                    exsited = true;
                    break;
                }
            }

            if (!exsited) {
                loadedJars.add(jar);
            }
        }
    }

    private boolean isJarLoaded(JarInfo jar) {
        boolean loaded = false;

        synchronized (loadedJars) {
            for (int i = 0; i < loadedJars.size(); i++) {
                JarInfo item = loadedJars.get(i);

                if (item != null && jar.pluginId == item.pluginId && jar.time == item.time && item.path != null && new File(item.path).exists()) {
                    loaded = true;
                    break;
                }
            }
        }

        return loaded;
    }

    private boolean isValidJar(JarInfo jar) {
        return (jar.pluginId > 0 && jar.className != null
                && jar.className.length() > 0 && jar.time > 0);
    }

    private boolean saveConfig() {
        StringBuffer sb = new StringBuffer();
        sb.append("<config>");
        sb.append("<appver>" + appVersion + "</appver>");

        synchronized (loadedJars) {
            for (int i = 0; i < loadedJars.size(); i++) {
                JarInfo jar = loadedJars.get(i);
                if (jar == null) {
                    continue;
                }

                sb.append("<jar>");
                sb.append("<pid>" + jar.pluginId + "</pid>");
                if (jar.path != null) {
                    sb.append("<path><![CDATA[" + jar.path + "]]></path>");
                }
                sb.append("<cname><![CDATA[" + jar.className + "]]></cname>");
                sb.append("<time>" + jar.time + "</time>");

                sb.append("</jar>");
            }
        }

        sb.append("</config>");

        byte[] config = sb.toString().getBytes();

        String dirPath = Utils.getExternalStoragePath() + Constant.pluginDir;
        File dirPathFile = new File(dirPath);
        if (!dirPathFile.exists()) {
            dirPathFile.mkdirs();
        }

        String outputFilePath = dirPath + "/plugins.xml";

        boolean result = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFilePath);
            fos.write(config);
            fos.flush();
            fos.close();

            result = true;
        } catch (Exception e) {
        }

        return result;
    }

    private void loadConfig() {
        JarInfo parsingJar = null;
        XmlPullParser parser;
        FileInputStream fis = null;
        InputStreamReader isrReader = null;
        String appVer = null;

        String dirPath = Utils.getExternalStoragePath() + Constant.pluginDir;
        File file = new File(dirPath, "plugins.xml");
        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
                isrReader = new InputStreamReader(fis);
                parser = Xml.newPullParser();
                parser.setInput(isrReader);
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    String text;
                    String tag = parser.getName();
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if (tag.equals("appver")) {
                                appVer = parser.nextText();
                            } else if (tag.equals("jar")) {
                                parsingJar = new JarInfo();
                            } else if (tag.equals("pid")) {
                                text = parser.nextText();
                                parsingJar.pluginId = Integer.parseInt(text);
                            } else if (tag.equals("path")) {
                                parsingJar.path = parser.nextText();
                            } else if (tag.equals("time")) {
                                text = parser.nextText();
                                parsingJar.time = Long.parseLong(text);
                            } else if (tag.equals("cname")) {
                                parsingJar.className = parser.nextText();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (tag.equals("jar")) {
                                if (isValidJar(parsingJar)) {
                                    synchronized (loadedJars) {
                                        loadedJars.add(parsingJar);
                                    }
                                }
                            }
                            break;
                    }
                    event = parser.next();
                }
            } catch (Exception e) {
                synchronized (loadedJars) {
                    loadedJars.clear();
                }
            }

            if (appVer == null || !appVer.equals(appVersion)) {
                synchronized (loadedJars) {
                    loadedJars.clear();
                }
            }

            try {
                if (isrReader != null) {
                    isrReader.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
    }
}

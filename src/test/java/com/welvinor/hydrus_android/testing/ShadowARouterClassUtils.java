/*
 * Gathers the names of the classes lying directly in one package into one set of unspecified
 * order. It reads every class-path root that holds the package's directory, whether that root is
 * an exploded folder or a jar.
 */
package com.welvinor.hydrus_android.testing;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * ARouter finds its generated route classes (com.alibaba.android.arouter.routes.ARouter$$Root$$...)
 * by reading the APK's dex files, which Robolectric does not have. This shadow answers the same
 * question from the JVM class path, so an unchanged ARouter.init(application) registers every route,
 * provider and interceptor (including arouter-api's own ARouter$$...$$arouterapi classes).
 * Registered for all tests in src/test/resources/robolectric.properties (shadows=...).
 */
@Implements(className = "com.alibaba.android.arouter.utils.ClassUtils", isInAndroidSdk = false)
public class ShadowARouterClassUtils {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws IOException {
        Set<String> classNames = new HashSet<>();
        String dir = packageName.replace('.', '/');
        ClassLoader loader = ShadowARouterClassUtils.class.getClassLoader();
        // Each root that holds the directory gives its own URL, so classes spread over build
        // folders and several jars are all collected.
        Enumeration<URL> urls = loader.getResources(dir);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                File[] files;
                try {
                    files = new File(url.toURI()).listFiles();
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
                // listFiles gives null for a path that cannot be listed as a directory; that root
                // is skipped.
                if (files == null) {
                    continue;
                }
                for (File f : files) {
                    String name = f.getName();
                    if (name.endsWith(".class")) {
                        classNames.add(packageName + "." + name.substring(0, name.length() - ".class".length()));
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) url.openConnection();
                // With caches off, the connection opens its own JarFile, so closing it here cannot
                // close one that other code is still reading.
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        // Keeps only direct entries. For dir a/b, a/b/C.class passes,
                        // a/b/c/D.class fails because another '/' follows, and a/bc/E.class fails
                        // the prefix test.
                        if (name.startsWith(dir + "/") && name.endsWith(".class")
                                && name.indexOf('/', dir.length() + 1) < 0) {
                            classNames.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
                        }
                    }
                }
            }
        }
        return classNames;
    }
}


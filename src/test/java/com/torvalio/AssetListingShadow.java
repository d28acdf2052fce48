package com.torvalio;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

/**
 * Host fix, set in robolectric.properties: Robolectric lists the files of an asset folder's
 * subfolders among the folder's own files ("Demo/thumbs/Demo-001.jpg" under "packages"), where
 * Android lists each subfolder once, by its name. This lists them as Android does.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class AssetListingShadow extends ShadowArscAssetManager14 {

    @Implementation(minSdk = 28)
    protected static String[] nativeList(long ptr, String path) throws IOException {
        Set<String> names = new TreeSet<>();
        for (String name : ShadowArscAssetManager10.nativeList(ptr, path))
            names.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
        return names.toArray(new String[0]);
    }
}

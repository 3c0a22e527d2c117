/*
 * Calls FMUtil's static helpers on files in the app's external files directory and on entries
 * added to MediaStoreProvider. It covers URI-to-path lookup, image file choice by URI or with a
 * null URI, file copying with a byte check, foreground detection from this package's own process
 * importance, and the form of a new crop URI.
 */
package com.elmelix.libs.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore.Images;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.MediaStoreProvider;

/** G17: the FMUtil helpers as the gallery, notification and crop jobs use them. */
@RunWith(FlavourTestRunner.class)
public class FMUtilTest {
    @Test
    public void helpers() throws Exception {
        AppDriver d = AppDriver.launch();
        File dir = d.app.getExternalFilesDir(null);
        // Before any media is added, a null URI gives an empty path and GetImageFile(null) gives
        // null.
        assertEquals("", FMUtil.GetRealPathFromURI(d.app, null));
        assertNull(FMUtil.GetImageFile(null));
        File first = new File(dir, "a.png");
        File second = new File(dir, "b.png");
        Files.write(first.toPath(), new byte[] {1, 2, 3});
        Uri firstUri = MediaStoreProvider.add(first);
        MediaStoreProvider.add(second);
        assertEquals(first.getAbsolutePath(), FMUtil.GetRealPathFromURI(d.app, firstUri));
        // An id with no entry gives null, not the empty string a null URI gives.
        assertNull(FMUtil.GetRealPathFromURI(d.app, ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, 9))); // none
        assertEquals(first, FMUtil.GetImageFile(firstUri));
        // With a null URI the expected file is second, the entry added after first; second holds
        // no bytes on disk until the copy below.
        assertEquals(second, FMUtil.GetImageFile(null));

        assertTrue(FMUtil.CopyFile(first, second));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(second.toPath()));
        // A missing source gives false instead of throwing.
        assertFalse(FMUtil.CopyFile(new File(dir, "none.png"), second));

        ActivityManager am = d.app.getSystemService(ActivityManager.class);
        RunningAppProcessInfo other = new RunningAppProcessInfo("com.other.app", 1, null);
        other.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        RunningAppProcessInfo mine = new RunningAppProcessInfo(d.app.getPackageName(), 2, null);
        mine.importance = RunningAppProcessInfo.IMPORTANCE_SERVICE;
        // Another package in the foreground does not count: with this package at
        // IMPORTANCE_SERVICE the result is false, and it is true only after its own importance
        // becomes FOREGROUND.
        shadowOf(am).setProcesses(List.of(other, mine));
        assertFalse(FMUtil.isAppRunning(d.app));
        mine.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertTrue(FMUtil.isAppRunning(d.app));

        Uri crop = FMUtil.CreateSaveCropFile();
        assertEquals("kr.co.ccr.www.fmlib", crop.getAuthority());
        // The path must be /external/tmp_ plus digits plus .png, for example
        // /external/tmp_123.png.
        assertTrue(crop.getPath().matches("/external/tmp_\\d+\\.png"));
    }
}

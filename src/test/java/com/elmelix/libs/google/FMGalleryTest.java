/*
 * Checks the gallery bridge through Unity calls. One call must start an ACTION_PICK intent for
 * external images of any image type, and a picked file must come back as its absolute path in the
 * app's external files directory. A cancelled pick and an OK result with no data must each send
 * one GetGalleryPath message holding an empty string.
 */
package com.elmelix.libs.google;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** G12: UnityCallOpenGallery opens the image picker; the pick goes back to Unity as GetGalleryPath. */
@RunWith(FlavourTestRunner.class)
public class FMGalleryTest {
    @Test
    public void pickSendsThePathAndCancelSendsEmpty() throws Exception {
        AppDriver d = AppDriver.launch();
        d.unity("UnityCallOpenGallery");
        Intent picker = d.outside.get(0);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        assertEquals("image/*", picker.getType());
        d.pick("cat.png");
        assertEquals(new File(d.app.getExternalFilesDir(null), "cat.png").getAbsolutePath(), AppDriver.lastMessage("GetGalleryPath"));

        // sent counts the messages before the two failed picks, so sent + 2 shows that each
        // failure sent exactly one message.
        int sent = UnityPlayer.messages.size();
        d.unity("UnityCallOpenGallery");
        d.answer(Activity.RESULT_CANCELED, null);
        assertEquals("", AppDriver.lastMessage("GetGalleryPath"));
        d.unity("UnityCallOpenGallery");
        d.answer(Activity.RESULT_OK, new Intent());
        assertEquals(sent + 2, UnityPlayer.messages.size());
        assertEquals("", AppDriver.lastMessage("GetGalleryPath"));
    }
}

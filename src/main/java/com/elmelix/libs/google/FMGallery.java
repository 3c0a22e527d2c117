package com.elmelix.libs.google;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

/**
 * Picks one image from the gallery for Unity. The path of the last pick is kept until the next.
 */
public class FMGallery {
    private String imagePath = "";

    public Intent OepnGallery() {
        return new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    }

    /**
     * A canceled pick, or one whose file path cannot be found, leaves the path "".
     */
    public void OnResultOpenGallery(int requestCode, int resultCode, Intent intent) {
        imagePath = "";
        if (resultCode != Activity.RESULT_OK || intent == null || intent.getData() == null) {
            return;
        }
        String path = FMUtil.GetRealPathFromURI(UnityPlayer.currentActivity, intent.getData());
        if (path != null) {
            imagePath = path;
        }
    }

    public String GetImagePath() {
        return imagePath;
    }
}

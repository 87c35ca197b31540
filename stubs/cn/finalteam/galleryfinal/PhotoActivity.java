/*
 * Part of the GalleryFinal replacement (see GalleryFinal.java): the one screen it needs. It starts the system camera
 * (output in the take-photo folder) or the system image picker (copies in the edit-cache folder) and hands the
 * paths to the callback; a cancel goes to its failure.
 */
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads max from the starting intent (0 for the camera), launches the matching system screen, and
 * reports through the callback and request code that GalleryFinal.open stored.
 */
public class PhotoActivity extends Activity {

    static final String EXTRA_MAX = "max";

    private int max;
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra(EXTRA_MAX, 0);
        Intent intent;
        if (max == 0) {
            GalleryFinal.coreConfig.takePhotoFolder.mkdirs();
            photoFile = new File(GalleryFinal.coreConfig.takePhotoFolder, "IMG_" + System.currentTimeMillis() + ".jpg");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<PhotoInfo> photos = new ArrayList<>();
        if (resultCode == RESULT_OK && photoFile != null) {
            photos.add(new PhotoInfo(photoFile.getPath()));
        } else if (resultCode == RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<>();
            ClipData clipData = data.getClipData();
            for (int i = 0; clipData != null && i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
            if (uris.isEmpty() && data.getData() != null) {
                uris.add(data.getData());
            }
            GalleryFinal.coreConfig.editPhotoCacheFolder.mkdirs();
            // The system picker enforces no limit, so picks beyond max are dropped; GalleryFinal's
            // own album stops selecting at the limit.
            for (Uri uri : uris.subList(0, Math.min(max, uris.size()))) {
                File copy = new File(GalleryFinal.coreConfig.editPhotoCacheFolder,
                        "IMG_" + System.nanoTime() + ".jpg");
                try (InputStream in = getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    photos.add(new PhotoInfo(copy.getPath()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (photos.isEmpty()) {
            GalleryFinal.callback.onHanlderFailure(GalleryFinal.requestCode, "取消");
        } else {
            GalleryFinal.callback.onHanlderSuccess(GalleryFinal.requestCode, photos);
        }
        finish();
    }
}

/* Part of the GalleryFinal replacement (see GalleryFinal.java): the context and the folders it works in. */
package cn.finalteam.galleryfinal;

import android.content.Context;

import java.io.File;

/**
 * Holds context and photo folders; drops the image loader and function config, which GalleryFinal
 * keeps.
 */
public class CoreConfig {

    final Context context;
    final File takePhotoFolder;
    final File editPhotoCacheFolder;

    private CoreConfig(Builder builder) {
        context = builder.context;
        takePhotoFolder = builder.takePhotoFolder;
        editPhotoCacheFolder = builder.editPhotoCacheFolder;
    }

    public static class Builder {

        private final Context context;
        private File takePhotoFolder;
        private File editPhotoCacheFolder;

        public Builder(Context context, ImageLoader imageLoader, FunctionConfig functionConfig) {
            this.context = context;
        }

        public Builder setTakePhotoFolder(File folder) {
            takePhotoFolder = folder;
            return this;
        }

        public Builder setEditPhotoCacheFolder(File folder) {
            editPhotoCacheFolder = folder;
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}

/* Part of the GalleryFinal replacement (see GalleryFinal.java): one picked or taken photo. */
package cn.finalteam.galleryfinal;

public class PhotoInfo {

    private final String photoPath;

    PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}

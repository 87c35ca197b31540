/* Part of the GalleryFinal replacement (see GalleryFinal.java): the type of the app's image loader; the system pickers show the images. */
package cn.finalteam.galleryfinal;

public interface ImageLoader {
}

package com.qualatec.bpmbase.util;

/**
 * 交给GalleryFinal的图片加载器
 */
public class ImageLoader implements cn.finalteam.galleryfinal.ImageLoader {
}

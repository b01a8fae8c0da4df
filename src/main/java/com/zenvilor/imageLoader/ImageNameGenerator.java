/*
 * Names cached files by the text after the URI's last slash, or the whole URI if none.
 */
package com.zenvilor.imageLoader;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class ImageNameGenerator implements FileNameGenerator {

    /**
     * 取uri最后一个"/"之后的部分作为缓存文件名
     */
    @Override
    public String generate(String imageUri) {
        return imageUri.substring(imageUri.lastIndexOf("/") + 1);
    }
}

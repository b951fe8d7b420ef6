package com.ralvenia.spotlight.jalise.ui.imagegallerygrid.model;

/**
 * Holds a media store image id and its file path. An entry with CAMERA_ICON_VIEW_TAG as id and an
 * empty url stands for the camera tile.
 */
public class ImageInfo {

    /**
     * The image id.
     */
    public Long imageId;

    /**
     * The url to the resource.
     */
    public String imageUrl;

    /**
     * Creates an ImageInfo object based on the provided image id and url.
     * @param imageId ImageId of the resource
     * @param imageUrl Url of the resource
     */
    public ImageInfo(Long imageId, String imageUrl) {
        this.imageId = imageId;
        this.imageUrl = imageUrl;
    }
}

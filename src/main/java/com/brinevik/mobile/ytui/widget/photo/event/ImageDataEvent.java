package com.brinevik.mobile.ytui.widget.photo.event;

/**
 * Posted on EventBus by OpenMobilePhotoActivity with the chosen picture as Base64.
 */
public class ImageDataEvent {
    public String imageData;
}

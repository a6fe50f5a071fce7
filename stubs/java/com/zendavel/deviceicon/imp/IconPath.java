/*
 * Stand-in for the device-icon library's result: the icon file and its image-cache key.
 */
package com.zendavel.deviceicon.imp;

public class IconPath {
    public String path;
    public String cacheName;

    public IconPath(String path, String cacheName) {
        this.path = path;
        this.cacheName = cacheName;
    }
}

/*
 * Builds the image, video and audio base URLs by appending a subfolder to one shared upload root.
 */
package com.project.electrician.utils;

public class Contant {
    private static final String UPLOAD = "http://www.repair-service.example/EMS/resources/uploadFile/Fault/";
    public static final String BASE_IMAGE = UPLOAD + "image/";
    public static final String BASE_VIDEO = UPLOAD + "video/";
    public static final String BASE_AUDIO = UPLOAD + "audio/";
}

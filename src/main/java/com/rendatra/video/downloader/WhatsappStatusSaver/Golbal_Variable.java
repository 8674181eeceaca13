package com.rendatra.video.downloader.WhatsappStatusSaver;

import java.io.File;

public class Golbal_Variable {
    /**
     * Stays null until assigned. The adapter's delete handlers build file paths against it.
     */
    public static File wapath;//this file contains folder path....it we make it static then we can access this variable any where in project.
}

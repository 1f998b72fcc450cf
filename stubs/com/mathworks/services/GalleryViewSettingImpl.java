/* Stand-in for com.mathworks.services.GalleryViewSettingImpl, which can't be had: written from this project's
   callers (components/gallery/GalleryViewSetting loads it by name). */
package com.mathworks.services;

import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Remembers a gallery's popup view type. With an id, the choice is kept under that id in
 * GalleryViewSettings.properties in the preferences directory, so it outlives the session;
 * without one it lasts as long as this object.
 */
public class GalleryViewSettingImpl {
    private static final String FILE_NAME = "GalleryViewSettings.properties";

    private final String fId;
    private final GalleryOptions fOptions;
    private GalleryOptions.PopupViewType fViewType;

    public GalleryViewSettingImpl(String id, GalleryOptions options) {
        fId = id;
        fOptions = options;
        if (id != null) {
            String stored = load().getProperty(id);
            if (stored != null) {
                try {
                    fViewType = GalleryOptions.PopupViewType.valueOf(stored);
                } catch (IllegalArgumentException e) {
                    Log.logException(e);
                }
            }
        }
    }

    /**
     * The last view type set, if the gallery still offers it, else the options' initial view.
     */
    public GalleryOptions.PopupViewType getViewType() {
        if (fViewType != null && fOptions.getPopupViews().contains(fViewType)) {
            return fViewType;
        }
        return fOptions.getInitialPopupView();
    }

    public void setViewType(GalleryOptions.PopupViewType viewType) {
        fViewType = viewType;
        if (fId != null && viewType != null) {
            synchronized (GalleryViewSettingImpl.class) {
                Properties settings = load();
                settings.setProperty(fId, viewType.name());
                try (OutputStream out = new FileOutputStream(new File(FileUtils.getPreferencesDirectory(), FILE_NAME))) {
                    settings.store(out, "Gallery popup view types");
                } catch (IOException e) {
                    Log.logException(e);
                }
            }
        }
    }

    private static Properties load() {
        Properties settings = new Properties();
        File file = new File(FileUtils.getPreferencesDirectory(), FILE_NAME);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            } catch (IOException e) {
                Log.logException(e);
            }
        }
        return settings;
    }
}

// Stand-in for Google Maps' UiSettings: remembers the zoom-controls flag; shows nothing.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        // The flag is only stored and never read, while the library shows or hides the zoom
        // buttons.
        zoomControlsEnabled = enabled;
    }
}

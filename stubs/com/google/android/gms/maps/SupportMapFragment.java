// Stand-in for Google Maps' SupportMapFragment: a plain tinted view where the map would be; holds one GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a tinted, empty FrameLayout, where the library's fragment renders a Google map.
        FrameLayout vista = new FrameLayout(getActivity());
        vista.setBackgroundColor(0xFFCFDCC8);
        return vista;
    }

    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}

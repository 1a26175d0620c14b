/*
 * Stand-in for the map renderer of Google Play services on the device, which the served
 * play-services-maps client (SupportMapFragment, GoogleMap, CameraUpdateFactory,
 * BitmapDescriptorFactory, Polyline) talks to; this test host has no Play services. Robolectric
 * shadows, registered in src/test/resources/robolectric.properties: the fragment shows a plain
 * view, getMapAsync hands the app a map that keeps the camera, style, polylines and listeners it is
 * given, and a snapshot is a plain bitmap of the view's size. Nothing is drawn.
 */
package com.syretra.gms;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public final class Maps {
    private Maps() {}

    /** The plain map's one colour. */
    static final int LAND = 0xFFE8E4DA;

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    /**
     * A client object without its library delegate (through the no-argument constructor that
     * Robolectric's instrumentation adds): the shadows below answer for it.
     */
    static <T> T withoutDelegate(Class<T> cls) { return Shadow.newInstanceOf(cls); }

    @Implements(SupportMapFragment.class)
    public static class Fragment {
        View view;
        private GoogleMap map;

        /** A plain view in the map's place; a tap on it is a tap on the map. */
        @Implementation
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            view = new FrameLayout(inflater.getContext());
            view.setBackgroundColor(LAND);
            view.setOnClickListener(v -> { if (map != null) Shadow.<Map>extract(map).tap(); });
            return view;
        }

        /** onMapReady comes later on the main thread, with this fragment's one map. */
        @Implementation
        public void getMapAsync(OnMapReadyCallback callback) {
            post(() -> callback.onMapReady(getMap()));
        }

        /** The map that onMapReady hands the app. */
        public GoogleMap getMap() {
            if (map == null) {
                map = withoutDelegate(GoogleMap.class);
                Shadow.<Map>extract(map).fragment = this;
            }
            return map;
        }
    }

    @Implements(GoogleMap.class)
    public static class Map {
        private Fragment fragment;
        private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
        private GoogleMap.OnMapClickListener onClick;
        /** What the app drew, in order (caps set on a polyline are set on its options). */
        public final List<PolylineOptions> polylines = new ArrayList<>();
        public MapStyleOptions style;

        @Implementation
        public boolean setMapStyle(MapStyleOptions style) {
            this.style = style;
            return true;
        }

        @Implementation
        public CameraPosition getCameraPosition() { return camera; }

        @Implementation
        public void moveCamera(CameraUpdate update) { camera = Camera.moves.get(update).apply(camera, fragment.view); }

        /** Moves at once; then the callback's onFinish. */
        @Implementation
        public void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
            moveCamera(update);
            if (callback != null) post(callback::onFinish);
        }

        @Implementation
        public Polyline addPolyline(PolylineOptions options) {
            polylines.add(options);
            Polyline line = withoutDelegate(Polyline.class);
            Shadow.<Line>extract(line).options = options;
            return line;
        }

        @Implementation
        public void clear() { polylines.clear(); }

        @Implementation
        public void setOnMapClickListener(GoogleMap.OnMapClickListener listener) { onClick = listener; }

        void tap() { if (onClick != null) onClick.onMapClick(camera.target); }

        /** Loaded once the plain view is on screen. */
        @Implementation
        public void setOnMapLoadedCallback(GoogleMap.OnMapLoadedCallback callback) {
            if (callback != null) fragment.view.post(callback::onMapLoaded);
        }

        /** A plain bitmap of the view's size; null while the view has no size. */
        @Implementation
        public void snapshot(GoogleMap.SnapshotReadyCallback callback) {
            View view = fragment.view;
            Bitmap image = view == null || view.getWidth() == 0 || view.getHeight() == 0 ? null
                    : Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            if (image != null) image.eraseColor(LAND);
            post(() -> callback.onSnapshotReady(image));
        }
    }

    @Implements(Polyline.class)
    public static class Line {
        private PolylineOptions options;

        @Implementation
        public void setStartCap(Cap cap) { options.startCap(cap); }

        @Implementation
        public void setEndCap(Cap cap) { options.endCap(cap); }
    }

    @Implements(CameraUpdateFactory.class)
    public static class Camera {
        interface Move { CameraPosition apply(CameraPosition now, View view); }

        static final java.util.Map<CameraUpdate, Move> moves = Collections.synchronizedMap(new WeakHashMap<>());

        @Implementation
        public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
            return update((now, view) -> new CameraPosition(target, zoom, now.tilt, now.bearing));
        }

        /** Centred on [bounds], at the greatest zoom that shows them inside [padding] px of the view's edges. */
        @Implementation
        public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
            return update((now, view) -> {
                double width = ((bounds.northeast.longitude - bounds.southwest.longitude) + 360) % 360 / 360;
                double height = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
                double tile = 256 * (view == null ? 1 : view.getResources().getDisplayMetrics().density);
                double world = view == null ? 0 : Math.min((view.getWidth() - 2 * padding) / Math.max(width, 1e-9),
                        (view.getHeight() - 2 * padding) / Math.max(height, 1e-9)) / tile;
                float zoom = world > 0 ? (float) Math.max(2, Math.min(21, Math.log(world) / Math.log(2))) : 2f;
                return new CameraPosition(bounds.getCenter(), zoom, 0f, 0f);
            });
        }

        private static double mercator(double latitude) { return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)); }

        private static CameraUpdate update(Move move) {
            CameraUpdate update = ReflectionHelpers.callConstructor(CameraUpdate.class,
                    ClassParameter.from(IObjectWrapper.class, ObjectWrapper.wrap(move)));
            moves.put(update, move);
            return update;
        }
    }

    @Implements(BitmapDescriptorFactory.class)
    public static class Images {
        /** A descriptor of the resource (the plain map draws no images). */
        @Implementation
        public static BitmapDescriptor fromResource(int id) { return new BitmapDescriptor(ObjectWrapper.wrap(id)); }
    }
}

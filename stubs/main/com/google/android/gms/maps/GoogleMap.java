/*
 * Stand-in for GoogleMap of Google Play services maps, which needs the Play services app that no run here
 * has. The map is a plain view that keeps its camera and shows where it points, with a "My location"
 * button while the my-location layer is on: a click calls the listener and, unless it returns true, moves
 * the camera to the last known fix. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {

    public interface OnMyLocationButtonClickListener {
        /** Returns true when it consumed the click, so the camera does not move to the user. */
        boolean onMyLocationButtonClick();
    }

    final FrameLayout mView;
    private final View mSurface;
    private final Button mMyLocationButton;
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMyLocationButtonClickListener mMyLocationListener;

    GoogleMap(Context context) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
        mView = new FrameLayout(context);
        mSurface = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                float cx = getWidth() / 2f, cy = getHeight() / 2f;
                canvas.drawColor(0xFFAAD3DF);
                paint.setColor(Color.RED);
                canvas.drawCircle(cx, cy, paint.getTextSize() / 2, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(mCamera.target.latitude + ", " + mCamera.target.longitude + "  zoom " + mCamera.zoom,
                        paint.getTextSize(), getHeight() - paint.getTextSize(), paint);
            }
        };
        mView.addView(mSurface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mMyLocationButton = new Button(context);
        mMyLocationButton.setText("My location");
        mMyLocationButton.setVisibility(View.GONE);
        mMyLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyLocationListener != null && mMyLocationListener.onMyLocationButtonClick()) return;
                Location fix = FusedLocationProviderApi.lastKnownFix(v.getContext());
                if (fix != null) {
                    animateCamera(CameraUpdateFactory.newLatLng(new LatLng(fix.getLatitude(), fix.getLongitude())));
                }
            }
        });
        mView.addView(mMyLocationButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.applyTo(mCamera);
        mSurface.invalidate();
    }

    /** The camera arrives at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /**
     * Unlike Google Play services, which throws SecurityException when no location permission is
     * granted, this stub checks no permission and only shows or hides its button.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mMyLocationListener = listener;
    }
}

/*
 * Full-screen dialog that offers five preset buttons over a blurred background. Every button
 * shares one click handler, which maps the view id to a mode string, hands that string to the
 * hosting activity through ThermoFavDialogListener and dismisses the dialog. The BlurDialogEngine
 * is created in onCreate and kept in step with the dialog by forwarding onResume, onDismiss and
 * onDestroy.
 */
package com.TorteRel.Device.Thermostat;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.TorteRel.R;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

public class ThermostatFavFragment extends DialogFragment {
    private String TAG = getClass().getSimpleName();
    private ImageButton eco;
    private ImageButton icecream;
    private ImageButton fav;
    private ImageButton hotdog;
    private ImageButton nfc;
    private BlurDialogEngine mBlurEngine;

    /**
     * The hosting activity must implement this interface; onClick casts getActivity() to it, so
     * any other host throws ClassCastException on the first tap.
     */
    public interface ThermoFavDialogListener {
        void onFinishFavDialog(String modeName);
    }

    /**
     * The title goes into the arguments bundle, which Android restores when the fragment is
     * recreated.
     */
    public static ThermostatFavFragment newInstance(String title) {
        ThermostatFavFragment frag = new ThermostatFavFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here because it needs the activity. It uses blur radius 8 and downscale factor 8,
        // blurs the action bar too, and works without RenderScript.
        mBlurEngine = new BlurDialogEngine(getActivity());
        mBlurEngine.setBlurRadius(8);
        mBlurEngine.setDownScaleFactor(8f);
        // Optional: useful if you want to see how the fragment
        // looks like before it is blurred.
        mBlurEngine.debug(true);
        mBlurEngine.setBlurActionBar(true);
        mBlurEngine.setUseRenderScript(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_therm_fav_setting, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each button gets its own listener instance from the factory, but all of them behave the
        // same because onClick switches on the clicked view's id. An id missing from the layout
        // would make findViewById return null here.
        eco = (ImageButton) view.findViewById(R.id.thermo_fav_eco);
        eco.setOnClickListener(thermoFavFragIconOnClick());
        icecream = (ImageButton) view.findViewById(R.id.thermo_fav_icecream);
        icecream.setOnClickListener(thermoFavFragIconOnClick());
        fav = (ImageButton) view.findViewById(R.id.thermo_fav_fav);
        fav.setOnClickListener(thermoFavFragIconOnClick());
        hotdog = (ImageButton) view.findViewById(R.id.thermo_fav_hotdog);
        hotdog.setOnClickListener(thermoFavFragIconOnClick());
        nfc = (ImageButton) view.findViewById(R.id.thermo_fav_nfc);
        nfc.setOnClickListener(thermoFavFragIconOnClick());
    }

    private View.OnClickListener thermoFavFragIconOnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mode = "";
                // These mode strings are group names; eco and favourite still need an operating
                // mode to resolve to a concrete preset, as in ThermoConfigurationGson.
                switch (v.getId()) {
                    case R.id.thermo_fav_eco:
                        Log.e(TAG, "onClickCustomMode: eco on click");
                        mode = "thermo_eco";
                        break;

                    case R.id.thermo_fav_fav:
                        Log.e(TAG, "onClickCustomMode: favourite");
                        mode = "thermo_favourite";
                        break;
                    case R.id.thermo_fav_hotdog:
                        Log.e(TAG, "onClickCustomMode: hotdog");
                        mode = "thermo_hotdog";
                        break;
                    case R.id.thermo_fav_icecream:
                        Log.e(TAG, "onClickCustomMode: icecream ");
                        mode = "thermo_icecream";
                        break;
                    case R.id.thermo_fav_nfc:
                        Log.e(TAG, "onClickCustomMode: nfc");
                        mode = "thermo_nfc";
                        break;
                }

                // Return mode selection to activity
                ThermoFavDialogListener listener = (ThermoFavDialogListener) getActivity();
                listener.onFinishFavDialog(mode);
                // The listener runs before dismiss, so the host receives the choice first.
                dismiss();
            }
        };
    }

    @Override
    public void onResume() {
        // Make the dialog fill the whole screen
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(attributes);
        // Call super onResume after sizing
        super.onResume();

        // Forwards the resume to the blur engine, along with whether the instance is retained.
        mBlurEngine.onResume(getRetainInstance());
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwarded so the engine follows the dialog's lifecycle.
        mBlurEngine.onDismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBlurEngine.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps a retained dialog from being dismissed when its view
        // is destroyed on a configuration change.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}

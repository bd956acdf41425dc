/*
 * One DiscoveryListener at a time is kept in mDiscoveryListener, and its mode is fixed when it is
 * built. In resolve mode, the service whose name equals mServiceName is resolved into mService and
 * the callback is posted to the main thread. In searching mode, names matching any pattern are
 * gathered into mNearByServiceNames, and getNearByServiceNames hands out a copy. initializeNsd
 * clears both results before a new run; stopListening frees the slot so a later discovery can
 * start.
 */
package com.Network;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.TorteRel.Device.NsdAsyncInterface.NsdAsyncInterface;

import java.util.ArrayList;

/**
 * Network service discovery on the local network. Built with a device name, discoverServices() resolves the
 * service of that name and reports it through onNsdServiceResolved() on the main thread. Built with name patterns,
 * discoverServices4Searching() collects the names of the services that match; stopDiscovery() ends either and
 * calls onNsdServicesDiscoveryStopped().
 */
public class NsdHelper {
    private static final String TAG = "NsdHelper";
    /** The devices answer plain HTTP. */
    public static final String SERVICE_TYPE = "_http._tcp.";

    private final NsdManager mNsdManager;
    private final NsdAsyncInterface mNsdAsyncInterface;
    /**
     * Carries the resolve callback onto the main thread, whatever thread the resolve listener runs
     * on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mServiceName;
    /**
     * Starts empty, so a helper built with a device name matches nothing if searching is asked
     * for.
     */
    private ArrayList<String> mPatterns = new ArrayList<>();
    /**
     * volatile because the caller's thread sets and clears it while onStartDiscoveryFailed can
     * clear it too.
     */
    private volatile NsdManager.DiscoveryListener mDiscoveryListener;
    private volatile NsdServiceInfo mService;
    /**
     * Guarded by its own monitor, since discovery callbacks change it while the UI takes copies.
     */
    private final ArrayList<String> mNearByServiceNames = new ArrayList<>();

    public NsdHelper(Context context, String serviceName, NsdAsyncInterface nsdAsyncInterface) {
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        mServiceName = serviceName;
        mNsdAsyncInterface = nsdAsyncInterface;
    }

    public NsdHelper(Context context, ArrayList<String> patterns, NsdAsyncInterface nsdAsyncInterface) {
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        mPatterns = patterns;
        mNsdAsyncInterface = nsdAsyncInterface;
    }

    /** Forgets what an earlier discovery found. */
    public void initializeNsd() {
        mService = null;
        synchronized (mNearByServiceNames) {
            mNearByServiceNames.clear();
        }
    }

    /** Looks for the service named after the device and resolves it. */
    public void discoverServices() {
        startDiscovery(false);
    }

    /** Collects the names of the services nearby that match the patterns. */
    public void discoverServices4Searching() {
        startDiscovery(true);
    }

    private void startDiscovery(final boolean searching) {
        // A second call while a discovery runs does nothing, even if it asks for the other mode.
        if (mDiscoveryListener != null) return; // already discovering
        mDiscoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String serviceType) {
                Log.d(TAG, "onDiscoveryStarted: " + serviceType);
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                String name = service.getServiceName();
                Log.d(TAG, "onServiceFound: " + name);
                if (searching) {
                    // Each pattern is a Java regex that must match the whole name: "Hub_.*"
                    // accepts "Hub_12" but not "MyHub_12".
                    if (matchesPatterns(name)) {
                        synchronized (mNearByServiceNames) {
                            // A name announced again is kept only once.
                            if (!mNearByServiceNames.contains(name)) mNearByServiceNames.add(name);
                        }
                    }
                } else if (name.equals(mServiceName)) {
                    // Every announcement of the named service starts its own resolve, and the last
                    // one to succeed is what mService holds.
                    mNsdManager.resolveService(service, new NsdManager.ResolveListener() {
                        @Override
                        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                            Log.e(TAG, "onResolveFailed: " + serviceInfo.getServiceName() + " error " + errorCode);
                        }

                        @Override
                        public void onServiceResolved(NsdServiceInfo serviceInfo) {
                            Log.d(TAG, "onServiceResolved: " + serviceInfo);
                            // Set before the post, and volatile, so the main-thread callback reads
                            // it through getChosenServiceInfo.
                            mService = serviceInfo;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mNsdAsyncInterface.onNsdServiceResolved();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                Log.d(TAG, "onServiceLost: " + service.getServiceName());
                synchronized (mNearByServiceNames) {
                    // Removing a name that was never gathered does nothing.
                    mNearByServiceNames.remove(service.getServiceName());
                }
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.d(TAG, "onDiscoveryStopped: " + serviceType);
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "onStartDiscoveryFailed: error " + errorCode);
                // The slot is cleared only if it still holds this listener, so a failed start
                // allows a new discovery without dropping a newer listener.
                if (mDiscoveryListener == this) mDiscoveryListener = null;
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "onStopDiscoveryFailed: error " + errorCode);
            }
        };
        mNsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }

    private boolean matchesPatterns(String name) {
        for (String pattern : mPatterns) {
            if (name.matches(pattern)) return true;
        }
        return false;
    }

    /** Ends the discovery, if one runs, then calls onNsdServicesDiscoveryStopped(). */
    public void stopDiscovery() {
        stopListening();
        // The callback runs on the calling thread, and it runs even when no discovery was active.
        mNsdAsyncInterface.onNsdServicesDiscoveryStopped();
    }

    /** Ends the discovery without calling back, for a screen that is going away. */
    public void tearDown() {
        stopListening();
    }

    private void stopListening() {
        if (mDiscoveryListener == null) return;
        try {
            mNsdManager.stopServiceDiscovery(mDiscoveryListener);
        } catch (IllegalArgumentException e) { // its start failed meanwhile
            Log.e(TAG, "stopDiscovery: " + e.getMessage());
        }
        // Cleared even when stopping threw, so a later start is not blocked.
        mDiscoveryListener = null;
    }

    public NsdServiceInfo getChosenServiceInfo() {
        return mService;
    }

    public ArrayList<String> getNearByServiceNames() {
        synchronized (mNearByServiceNames) {
            // A copy taken under the lock, so the caller can iterate while discovery keeps
            // changing the list.
            return new ArrayList<>(mNearByServiceNames);
        }
    }
}

/*
 * A lazily created singleton connects to the Wearable API and tracks one reachable node that
 * advertises the TV capability. Once connected, it registers as a message listener and asks for
 * reachable capable nodes. Each capability result either caches a node and sends it an
 * availability query, or clears the cached state. Replies from that node set the app-switch flag.
 * UiHandler then relays state changes on the main thread to the one optional observer, or shows or
 * dismisses a notification.
 */
package com.google.android.tv.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.UiThread;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * The DataLayer class handles the runtime check for node availability and
 * sending/receiving messages from the node.
 */
public class DataLayer
        implements GoogleApiClient.ConnectionCallbacks,
        MessageApi.MessageListener {

    private static final String TAG = "AtvRemote.WearDataLayer";
    /**
     * Gates the verbose logs only; warnings and the instantiation log are written whatever its
     * value.
     */
    private static boolean DEBUG = false;

    /**
     * Looked up when the client connects, and matched against the name in handleCapabilityChange
     * so that other capabilities are ignored.
     */
    private static final String CAPABILITY_NAME = "/android_tv_remote/tv_reachable";
    /**
     * Path of the incoming reply whose single-byte payload carries the app-switch availability.
     */
    private static final String SEND_APP_SWITCH_AVAILABILITY_PATH = "/send_app_switch_availability";
    /**
     * Sent with no payload as soon as a capable node is cached, so the node answers on
     * SEND_APP_SWITCH_AVAILABILITY_PATH.
     */
    private static final String QUERY_APP_SWITCH_AVAILABILITY_PATH =
            "/query_app_switch_availability";

    /**
     * The first two codes are posted only for capability changes with updateUi true; the third is
     * posted on every setAppSwitchAvailable call.
     */
    private static final int MSG_CAPABILITY_NODE_UPDATED = 1;
    private static final int MSG_CAPABILITY_NO_NODE = 2;
    private static final int MSG_APP_SWITCH_AVAILABILITY_UPDATED = 3;

    @UiThread
    public interface DataLayerObserver {
        // Called when the TV is not reachable.
        void onTVUnreachable();

        // Called when the availability of the app switch feature changes.
        void onAppSwitchAvailabilityUpdated();
    }

    /**
     * Read by UiHandler on the main thread; while null, a node update shows a notification instead
     * of going to an observer.
     */
    private DataLayerObserver mDataLayerObserver;

    private static final Object sInstanceLock = new Object();
    // Guarded by sInstanceLock
    private static volatile DataLayer sInstance;

    private Context mContext;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Created during field initialization, before the constructor body runs, so it exists before
     * any connection callback can post to it.
     */
    private UiHandler mUiHandler = new UiHandler(this);

    /**
     * False by default, and reset to false whenever the node is lost or the connection is
     * suspended.
     */
    private boolean mAppSwitchAvailable;

    /**
     * Null means the TV is unreachable; the cached node is also the only accepted message source
     * and the only target of sendMessage.
     */
    private Node mNodeWithCapability;

    /**
     * Keeps the application context so that the long-lived singleton does not hold on to the
     * caller's context; connecting is asynchronous and continues in onConnected.
     */
    private DataLayer(Context context) {
        Log.d(TAG, "DataLayer instantiation.");
        mContext = context.getApplicationContext();
        registerGoogleApiClient();
    }

    /**
     * Double-checked creation: only the first caller's context is used, and the contexts passed on
     * later calls are ignored.
     */
    static DataLayer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    sInstance = new DataLayer(context);
                }
            }
        }

        return sInstance;
    }

    private void registerGoogleApiClient() {
        // Returning here leaves mGoogleApiClient null, so sendMessage then returns early every
        // time.
        if (mContext == null) {
            return;
        }

        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
        mGoogleApiClient.connect();
    }

    /**************GoogleApiClient.ConnectionCallbacks**************/

    @Override
    public void onConnected(Bundle connectionHint) {
        if (DEBUG) {
            Log.d(TAG, "mGoogleApiClient connected.");
        }

        // The listener is added before the capability request, so the reply to the query that
        // setCapabilityNode sends cannot arrive unheard.
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        requestNodeWithTVReachableCapability();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (DEBUG) {
            Log.d(TAG, "mGoogleApiClient suspended.");
        }

        // Clears the node and posts an availability update; the listener is added again by
        // onConnected on reconnection.
        resetStatesToDefault();
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
    }

    /**************Capability Check**************/

    /**
     * Handles the TV_REACHABLE capability change. Should only be called when
     * the callback has received a capability change. It caches the capable node
     * internally and notifies the observer if there is one registered.
     *
     * @param capabilityInfo the capability information received from the callback
     *                       when capability changes.
     */
    public void handleCapabilityChange(CapabilityInfo capabilityInfo) {
        if (capabilityInfo == null) {
            Log.w(TAG, "Received invalid capability info");
            return;
        }

        // Passes updateUi true so that a change of reachability reaches the observer or the
        // notification.
        if (capabilityInfo.getName().equals(CAPABILITY_NAME)) {
            if (DEBUG) {
                Log.d(TAG, "Nodes: " + capabilityInfo.getNodes());
            }
            setCapabilityNode(capabilityInfo, true);
        }
    }

    // Requests the existing node with TV_REACHABLE capability.
    private void requestNodeWithTVReachableCapability() {
        // Asks only for currently reachable nodes; the result arrives asynchronously and uses
        // updateUi false, so the first lookup sends the query but shows no notification and
        // triggers no onTVUnreachable.
        Wearable.CapabilityApi.getCapability(
                mGoogleApiClient,
                CAPABILITY_NAME,
                CapabilityApi.FILTER_REACHABLE
        ).setResultCallback(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
            @Override
            public void onResult(CapabilityApi.GetCapabilityResult getCapabilityResult) {
                if (getCapabilityResult == null || !getCapabilityResult.getStatus().isSuccess()) {
                    Log.w(TAG, "Failed to get capabilities.");
                    return;
                }

                setCapabilityNode(getCapabilityResult.getCapability(), false);
            }
        });
    }

    // Updates the node for the TV_REACHABLE capability and updates the UI if specified.
    private void setCapabilityNode(CapabilityInfo capabilityInfo, boolean updateUi) {
        if (capabilityInfo == null) {
            Log.w(TAG, "Received invalid capability info.");
            return;
        }

        Set<Node> nodes = capabilityInfo.getNodes();
        // Several nodes are tolerated; the first one the set iterator yields is used.
        if (nodes.size() > 1) {
            Log.w(TAG, "Expected at most 1 node with TV_REACHABLE capability, got " + nodes.size());
        }

        if (nodes.isEmpty()) {
            if (DEBUG) {
                Log.v(TAG, "TV unreachable. Reset states to default.");
            }
            // Resetting posts an availability update even when updateUi is false.
            resetStatesToDefault();

            if (updateUi) {
                mUiHandler.sendEmptyMessage(MSG_CAPABILITY_NO_NODE);
            }
        } else {
            if (DEBUG) {
                Log.v(TAG, "TV reachable.");
            }
            // The node must be cached before sendMessage, which returns early while
            // mNodeWithCapability is null.
            mNodeWithCapability = nodes.iterator().next();
            sendMessage(QUERY_APP_SWITCH_AVAILABILITY_PATH, null /* data */);

            if (updateUi) {
                mUiHandler.sendEmptyMessage(MSG_CAPABILITY_NODE_UPDATED);
            }
        }
    }

    /**************Message Receiver**************/

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Only messages from the node with TV_REACHABLE capability are handled.
        if (messageEvent == null || mNodeWithCapability == null ||
                !messageEvent.getSourceNodeId().equals(mNodeWithCapability.getId())) {
            Log.w(TAG, "Received message but not useful.");
            return;
        }

        // Messages on any other path from the capable node are ignored without a log.
        if (messageEvent.getPath().equals(SEND_APP_SWITCH_AVAILABILITY_PATH)) {
            byte[] data = messageEvent.getData();
            // Any payload other than exactly one byte counts as unavailable, so observers still
            // get an update.
            if (data == null || data.length != 1) {
                Log.w(TAG, "Getting invalid data for app switch availability.");
                setAppSwitchAvailable(false);
                return;
            }

            // For example, {1} makes app switching available, {0} makes it unavailable, and {2}
            // logs a warning and makes it unavailable.
            switch (data[0]) {
                case 0:
                    setAppSwitchAvailable(false);
                    break;
                case 1:
                    setAppSwitchAvailable(true);
                    break;
                default:
                    Log.w(TAG, "Received invalid data: " + data[0]);
                    setAppSwitchAvailable(false);
            }
        }
    }

    /**************UI handler **************/

    static class UiHandler extends Handler {
        /**
         * A weak reference, so the handler does not keep its DataLayer reachable.
         */
        private final WeakReference<DataLayer> mDataLayer;

        public UiHandler(DataLayer dataLayer) {
            // Bound to the main looper, so observer callbacks and notification calls run on the UI
            // thread, as the @UiThread interface requires.
            super(Looper.getMainLooper());
            mDataLayer = new WeakReference<>(dataLayer);
        }

        @Override
        public void handleMessage(Message msg) {
            DataLayer dataLayer = mDataLayer.get();
            if (dataLayer == null) {
                Log.w(TAG, "Should never be in this case.");
                return;
            }

            switch (msg.what) {
                case MSG_CAPABILITY_NODE_UPDATED:
                    // With an observer attached nothing is done here; the notification appears
                    // only when no screen is observing.
                    if (dataLayer.mDataLayerObserver == null) {
                        if (DEBUG) {
                            Log.d(TAG, "No DataLayerObserver. Show notification.");
                        }
                        NotificationHelper.showControlAtvNotification(dataLayer.mContext);
                    }
                    break;
                case MSG_CAPABILITY_NO_NODE:
                    if (dataLayer.mDataLayerObserver != null) {
                        dataLayer.mDataLayerObserver.onTVUnreachable();
                    }

                    // Regardless of whether there is a DataLayerObserver or not, dismiss
                    // the possible notification.
                    NotificationHelper.dismissNotification(dataLayer.mContext);
                    break;
                case MSG_APP_SWITCH_AVAILABILITY_UPDATED:
                    // Observers read the new value through isAppSwitchAvailable; the message
                    // carries no data.
                    if (dataLayer.mDataLayerObserver != null) {
                        dataLayer.mDataLayerObserver.onAppSwitchAvailabilityUpdated();
                    }
                    break;
                default:
                    Log.w(TAG, "Received unrecognized message: " + msg.what);
            }
        }
    }

    /**
     * Only one observer is held, and setting a new one replaces the previous one.
     */
    public void setObserver(DataLayerObserver dataLayerObserver) {
        mDataLayerObserver = dataLayerObserver;
    }

    public void removeObserver() {
        mDataLayerObserver = null;
    }

    /**
     * @return if there is a node with TV_REACHABLE capability.
     */
    public boolean isTvReachable() {
        return mNodeWithCapability != null;
    }

    private void resetStatesToDefault() {
        // The node is cleared before the update is posted, so isTvReachable is already false when
        // observers run.
        mNodeWithCapability = null;
        setAppSwitchAvailable(false);
    }

    private void setAppSwitchAvailable(boolean available) {
        mAppSwitchAvailable = available;

        // Posted even when the value is unchanged, so repeated resets notify the observer each
        // time.
        mUiHandler.sendEmptyMessage(MSG_APP_SWITCH_AVAILABILITY_UPDATED);
    }

    /**
     * @return if we can show up the activity switcher.
     */
    public boolean isAppSwitchAvailable() {
        return mAppSwitchAvailable;
    }

    /**
     * Sends the message to the node with TV_REACHABLE capability.
     *
     * @param path the path to send to.
     * @param data the data to send.
     */
    public void sendMessage(String path, byte[] data) {
        // Drops the message without any error to the caller when the client is missing or
        // disconnected, or when no node is cached.
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()
                || mNodeWithCapability == null) {
            return;
        }
        // The id is read now, so the send targets this node even if the cache changes before the
        // send completes.
        final String nodeId = mNodeWithCapability.getId();
        Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, path, data)
                .setResultCallback(
                        new ResultCallback<MessageApi.SendMessageResult>() {
                            @Override
                            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                // The send status is only logged, and only in debug builds;
                                // failures are not retried or reported.
                                if (DEBUG) {
                                    Log.d(TAG, sendMessageResult.getStatus().toString());
                                }
                            }
                        });
    }
}

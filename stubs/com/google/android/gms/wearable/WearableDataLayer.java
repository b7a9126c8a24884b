// Stand-in for the Google Play services wearable daemon and the paired watch, in process: this
// device is node LOCAL_NODE_ID, the watch (the running WearableListenerServices) is WATCH_NODE.
// Data items go to the listener services on one worker thread, in order; listeners and result
// callbacks run on the main thread.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class WearableDataLayer {
    static final String LOCAL_NODE_ID = "local-node";
    static final Node WATCH_NODE = new NodeImpl("watch-node", "Watch");

    private static final List<WearableListenerService> sListenerServices = new CopyOnWriteArrayList<>();
    private static final List<DataApi.DataListener> sDataListeners = new CopyOnWriteArrayList<>();
    private static final List<MessageApi.MessageListener> sMessageListeners = new CopyOnWriteArrayList<>();
    private static final List<NodeApi.NodeListener> sNodeListeners = new CopyOnWriteArrayList<>();

    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "WearableListenerService");
        thread.setDaemon(true);
        return thread;
    });

    private WearableDataLayer() {
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static synchronized void addListenerService(WearableListenerService service) {
        boolean wasConnected = !sListenerServices.isEmpty();
        sListenerServices.add(service);
        if (!wasConnected) {
            for (NodeApi.NodeListener listener : sNodeListeners) {
                postToMain(() -> listener.onPeerConnected(WATCH_NODE));
            }
        }
    }

    static synchronized void removeListenerService(WearableListenerService service) {
        if (sListenerServices.remove(service) && sListenerServices.isEmpty()) {
            for (NodeApi.NodeListener listener : sNodeListeners) {
                postToMain(() -> listener.onPeerDisconnected(WATCH_NODE));
            }
        }
    }

    private static DataEventBuffer changedEvent(DataItem item) {
        return new DataEventBuffer(Collections.<DataEvent>singletonList(new DataEventImpl(item)));
    }

    static final DataApi DATA_API = new DataApi() {
        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
            sDataListeners.add(listener);
            return new Done<>(Status.SUCCESS);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
            sDataListeners.remove(listener);
            return new Done<>(Status.SUCCESS);
        }

        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            Uri uri = new Uri.Builder().scheme("wear").authority(LOCAL_NODE_ID)
                    .path(request.getUri().getPath()).build();
            final DataItem item = new DataItemImpl(uri, request.mData);
            // Every put is delivered, even one whose bytes match the last put, and nothing is
            // kept: a listener service that starts later never sees this item. Play services
            // reports only data that actually changed, and keeps data items to sync when a node
            // connects.
            for (WearableListenerService service : sListenerServices) {
                sWorker.execute(() -> service.onDataChanged(changedEvent(item)));
            }
            for (DataListener listener : sDataListeners) {
                postToMain(() -> listener.onDataChanged(changedEvent(item)));
            }
            return new Done<DataItemResult>(new DataItemResult() {
                @Override
                public DataItem getDataItem() {
                    return item;
                }

                @Override
                public Status getStatus() {
                    return Status.SUCCESS;
                }
            });
        }

        @Override
        public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, final Asset asset) {
            return new Done<GetFdForAssetResult>(new GetFdForAssetResult() {
                @Override
                public InputStream getInputStream() {
                    return new ByteArrayInputStream(asset.mData);
                }

                @Override
                public Status getStatus() {
                    return Status.SUCCESS;
                }
            });
        }
    };

    static final MessageApi MESSAGE_API = new MessageApi() {
        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
            sMessageListeners.add(listener);
            return new Done<>(Status.SUCCESS);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
            sMessageListeners.remove(listener);
            return new Done<>(Status.SUCCESS);
        }

        /**
         * The message comes from the watch, the only node that sends.
         */
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                final String path, final byte[] data) {
            final MessageEvent event = new MessageEvent() {
                @Override
                public String getPath() {
                    return path;
                }

                @Override
                public byte[] getData() {
                    return data;
                }

                @Override
                public String toString() {
                    return "MessageEvent{path=" + path + ", source=" + WATCH_NODE.getId() + "}";
                }
            };
            // The nodeId is ignored, and the message reaches this device's own listeners even when
            // no watch is connected. Play services delivers a message only to the named node and
            // fails the result when that node cannot be reached.
            for (MessageListener listener : sMessageListeners) {
                postToMain(() -> listener.onMessageReceived(event));
            }
            return new Done<SendMessageResult>(() -> Status.SUCCESS);
        }
    };

    static final NodeApi NODE_API = new NodeApi() {
        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, NodeListener listener) {
            sNodeListeners.add(listener);
            return new Done<>(Status.SUCCESS);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, NodeListener listener) {
            sNodeListeners.remove(listener);
            return new Done<>(Status.SUCCESS);
        }

        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final List<Node> nodes = sListenerServices.isEmpty()
                    ? Collections.<Node>emptyList() : Collections.singletonList(WATCH_NODE);
            return new Done<GetConnectedNodesResult>(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return nodes;
                }

                @Override
                public Status getStatus() {
                    return Status.SUCCESS;
                }
            });
        }
    };

    /** A result that is ready at once. */
    private static final class Done<R extends Result> implements PendingResult<R> {
        private final R mResult;

        Done(R result) {
            mResult = result;
        }

        @Override
        public R await() {
            return mResult;
        }

        @Override
        public void setResultCallback(final ResultCallback<R> callback) {
            postToMain(() -> callback.onResult(mResult));
        }
    }

    private static final class NodeImpl implements Node {
        private final String mId;
        private final String mDisplayName;

        NodeImpl(String id, String displayName) {
            mId = id;
            mDisplayName = displayName;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getDisplayName() {
            return mDisplayName;
        }

        @Override
        public String toString() {
            return "Node{" + mId + ", " + mDisplayName + "}";
        }
    }

    private static final class DataItemImpl implements DataItem {
        private final Uri mUri;
        private final byte[] mData;

        DataItemImpl(Uri uri, byte[] data) {
            mUri = uri;
            mData = data;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public byte[] getData() {
            return mData;
        }

        @Override
        public String toString() {
            return "DataItem{" + mUri + "}";
        }
    }

    private static final class DataEventImpl implements DataEvent {
        private final DataItem mDataItem;

        DataEventImpl(DataItem dataItem) {
            mDataItem = dataItem;
        }

        @Override
        public int getType() {
            return TYPE_CHANGED;
        }

        @Override
        public DataItem getDataItem() {
            return mDataItem;
        }

        /** The event and its item never change, so they stay valid as they are. */
        @Override
        public DataEvent freeze() {
            return this;
        }
    }
}

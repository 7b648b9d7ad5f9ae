// Stand-in for Google Tag Manager v4's TagManager (no served artifact). With no network, a container
// loads from its default raw resource (the JSON form Container reads); onResult comes once on the
// main looper, with a failure status when the resource can't be read. refresh() reloads it the same way.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class TagManager {
    private static TagManager instance;
    private final DataLayer dataLayer = new DataLayer();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean verbose;

    private TagManager() {
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) instance = new TagManager();
        if (context != null) instance.context = context.getApplicationContext();
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enable) {
        verbose = enable;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        // Unlike Tag Manager, which loads a container in the background and tries the network
        // first, the Holder constructor reads the default resource right here on the calling
        // thread, so the result is already complete when this returns.
        return new Load(new Holder(containerId, defaultContainerResourceId));
    }

    private final class Holder implements ContainerHolder {
        private final String id;
        private final int resId;
        private Container container;
        private Status status;
        private String version;
        private ContainerAvailableListener listener;

        Holder(String id, int resId) {
            this.id = id;
            this.resId = resId;
            load();
        }

        private void load() {
            try (InputStream in = context.getResources().openRawResource(resId)) {
                JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                container = new Container(json.getJSONObject("values"), json.getJSONArray("tags"));
                version = json.optString("version");
                status = Status.RESULT_SUCCESS;
                dataLayer.containers.put(id, container);
            } catch (Exception e) {
                container = new Container(new JSONObject(), new JSONArray());
                status = new Status(CommonStatusCodes.INTERNAL_ERROR, e.toString());
            }
            if (verbose) Log.v("TagManager", "container " + id + ": " + status);
        }

        @Override
        public Container getContainer() {
            return container;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public void setContainerAvailableListener(ContainerAvailableListener listener) {
            this.listener = listener;
        }

        @Override
        public void refresh() {
            main.post(() -> {
                load();
                if (listener != null && status.isSuccess()) listener.onContainerAvailable(this, version);
            });
        }

        @Override
        public void release() {
            dataLayer.containers.remove(id, container);
        }
    }

    private final class Load extends PendingResult<ContainerHolder> {
        private final ContainerHolder holder;
        private boolean canceled, delivered;

        Load(ContainerHolder holder) {
            this.holder = holder;
        }

        @Override
        public ContainerHolder await() {
            return holder;
        }

        /**
         * The timeout is ignored: the holder is loaded before this result exists, so this returns
         * at once, where the library would wait up to the given time.
         */
        @Override
        public ContainerHolder await(long time, TimeUnit unit) {
            return holder;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(ResultCallback<? super ContainerHolder> callback) {
            main.post(() -> {
                if (!canceled && !delivered) {
                    delivered = true;
                    callback.onResult(holder);
                }
            });
        }

        @Override
        public void setResultCallback(ResultCallback<? super ContainerHolder> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }
}

// Stand-in for the Didomi consent SDK (no served artifact): consent kept in preferences (null = not
// answered), a notice shown while consent should be collected, and a preferences dialog listing the
// vendors of the app's local configuration (assets/didomi_config.json: app.vendors.didomi and .custom)
// and those asked about. Saving the preferences answers the notice, so it also reports hideNotice.
package io.didomi.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

public class Didomi {
    private static final String ALL = "all", VENDORS = "vendors", VENDOR = "vendor:";
    private static Didomi instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<DidomiCallable> readyCallables = new ArrayList<>();
    private final List<EventListener> listeners = new ArrayList<>();
    private SharedPreferences store;
    private boolean ready;
    private AlertDialog notice;

    public static synchronized Didomi getInstance() {
        if (instance == null) instance = new Didomi();
        return instance;
    }

    /** Opens the stored consent, adds the configured vendors and becomes ready on a later turn of the main looper. */
    public void initialize(Application application, String apiKey, String localConfigurationPath, String remoteConfigurationUrl,
                           String providerId, boolean disableRemoteConfig, String languageCode, String noticeId) {
        // Of the arguments only the application and the local configuration path are used. The API
        // key, remote configuration URL, provider, remote-config switch, language and notice ID
        // that the Didomi SDK takes are ignored.
        store = application.getSharedPreferences("io.didomi.sdk", Context.MODE_PRIVATE);
        Set<String> vendors = vendors();
        try (Scanner in = new Scanner(application.getAssets().open(localConfigurationPath != null ? localConfigurationPath : "didomi_config.json"), "UTF-8")) {
            JSONObject configured = new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("app").getJSONObject("vendors");
            JSONArray didomi = configured.optJSONArray("didomi"), custom = configured.optJSONArray("custom");
            for (int i = 0; didomi != null && i < didomi.length(); i++) vendors.add(didomi.getString(i));
            for (int i = 0; custom != null && i < custom.length(); i++) vendors.add(custom.getJSONObject(i).getString("id"));
        } catch (IOException | JSONException e) {
            Log.w("Didomi", "no local configuration", e);
        }
        store.edit().putStringSet(VENDORS, vendors).apply();
        ready = false;
        main.post(() -> {
            ready = true;
            List<DidomiCallable> callables = new ArrayList<>(readyCallables);
            readyCallables.clear();
            for (DidomiCallable c : callables) call(c);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void onReady(DidomiCallable callable) {
        if (ready) call(callable);
        else readyCallables.add(callable);
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public boolean shouldConsentBeCollected() throws DidomiNotReadyException {
        checkReady();
        return !store.contains(ALL);
    }

    public Boolean getUserConsentStatusForVendor(String vendorId) throws DidomiNotReadyException {
        checkReady();
        Set<String> vendors = vendors();
        if (vendors.add(vendorId)) store.edit().putStringSet(VENDORS, vendors).apply();
        return status(vendorId);
    }

    public void setUserAgreeToAll() {
        answer(true, Collections.emptyMap());
    }

    public void setUserDisagreeToAll() {
        answer(false, Collections.emptyMap());
    }

    public void reset() throws DidomiNotReadyException {
        checkReady();
        store.edit().clear().putStringSet(VENDORS, vendors()).apply();
    }

    public void setupUI(AppCompatActivity activity) {
        onReady(() -> {
            // One notice per screen: a notice left on an earlier screen does not stand for this one's.
            if (shouldConsentBeCollected() && !activity.isFinishing() && (notice == null || !notice.isShowing() || notice.getOwnerActivity() != activity)) {
                // The title, message and button labels are fixed English text, where the Didomi
                // SDK builds its notice from the configuration and the language it was given.
                notice = new AlertDialog.Builder(activity).setTitle("Your privacy")
                        .setMessage("We and our partners use your data for analytics and ads. Do you agree?")
                        .setCancelable(false)
                        .setPositiveButton("Agree", (d, w) -> { setUserAgreeToAll(); hideNotice(); })
                        .setNegativeButton("Disagree", (d, w) -> { setUserDisagreeToAll(); hideNotice(); })
                        .setNeutralButton("Choose", (d, w) -> call(() -> showPreferences(activity)))
                        .create();
                notice.setOwnerActivity(activity);
                notice.show();
                each(l -> l.showNotice(new ShowNoticeEvent()));
            }
        });
    }

    /** Vendors as checkboxes (checked = agreed); Save stores each answer, and refuses the vendors not listed. */
    public void showPreferences(AppCompatActivity activity) throws DidomiNotReadyException {
        checkReady();
        final String[] vendors = vendors().toArray(new String[0]);
        final boolean[] checked = new boolean[vendors.length];
        for (int i = 0; i < vendors.length; i++) checked[i] = Boolean.TRUE.equals(status(vendors[i]));
        // Only vendors are offered, one checkbox each, with no purposes screen as in the Didomi
        // SDK's preferences.
        new AlertDialog.Builder(activity).setTitle("Privacy preferences").setCancelable(false)
                .setMultiChoiceItems(vendors, checked, (d, i, on) -> checked[i] = on)
                .setPositiveButton("Save", (d, w) -> {
                    Map<String, Boolean> answers = new HashMap<>();
                    for (int i = 0; i < vendors.length; i++) answers.put(vendors[i], checked[i]);
                    answer(false, answers);
                    hideNotice();
                }).show();
    }

    private void hideNotice() {
        if (notice != null) notice.dismiss();
        notice = null;
        each(l -> l.hideNotice(new HideNoticeEvent()));
    }

    private void answer(boolean all, Map<String, Boolean> answers) {
        SharedPreferences.Editor editor = store.edit().clear().putStringSet(VENDORS, vendors()).putBoolean(ALL, all);
        for (Map.Entry<String, Boolean> a : answers.entrySet()) editor.putBoolean(VENDOR + a.getKey(), a.getValue());
        editor.apply();
        each(l -> l.consentChanged(new ConsentChangedEvent()));
    }

    private Boolean status(String vendorId) {
        String key = store.contains(VENDOR + vendorId) ? VENDOR + vendorId : ALL;
        return store.contains(key) ? store.getBoolean(key, false) : null;
    }

    private Set<String> vendors() {
        return new TreeSet<>(store.getStringSet(VENDORS, Collections.emptySet()));
    }

    private void each(Consumer<EventListener> event) {
        for (EventListener l : new ArrayList<>(listeners)) event.accept(l);
    }

    private void checkReady() throws DidomiNotReadyException {
        if (!ready) throw new DidomiNotReadyException();
    }

    private static void call(DidomiCallable callable) {
        try {
            callable.call();
        } catch (Exception e) {
            Log.e("Didomi", "callback failed", e);
        }
    }
}

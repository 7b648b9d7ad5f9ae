package com.ldf.clubandroid.adinterface;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.ldf.clubandroid.manager.DataManager;
import com.ldf.conf.DfpManager;

import java.util.Map;

/**
 * Interface connectant l'application et DFP pour les bannieres pub
 */
public class DfpBannerInterface extends MasterBannerInterface {
    /**
     * The tag is unused because log has an empty body.
     */
    private static final String TAG = "DfpManager";
    private PublisherAdView adView;

    /** CallBack du statut de la pub */
    private AdListener adListener = new AdListener() {
        /**
         * La pub a été fermée, fin du chargement
         */
        @Override
        public void onAdClosed() {
            // Every terminal callback clears the loading flag so the caller never stays stuck in a
            // loading state.
            callBack.setLoading(false);
            log("CallBack AdClosed");
        }

        /**
         * La pub a échouée au chargement, on vide et cache le layout parent
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            log("CallBack Ad Failed = " + errorCode);
            // On failure the layout is emptied and hidden so no blank space is left for the
            // banner.
            if (pubLayout != null) {
                pubLayout.removeAllViews();
                pubLayout.setVisibility(View.GONE);
            }
            callBack.setLoading(false);
        }

        /**
         * L'utilisateur a quitté l'appli, fin du chargement
         */
        @Override
        public void onAdLeftApplication() {
            log("CallBack AdLeftAppli");
            callBack.setLoading(false);
        }

        /**
         * La pub a réussi à charger, on ajoute la vue au parent si la pub est visible
         */
        @Override
        public void onAdLoaded() {
            log("CallBack AdLoaded");
            callBack.setLoading(false);

            // The loaded banner is attached only if the layout still exists and the ad has not
            // been hidden since loading began.
            if (pubLayout != null && isPubVisible) {
                if (pubLayout.getChildCount() != 0) {
                    // Any previous child is removed first, since the layout should hold just this
                    // banner.
                    pubLayout.removeAllViewsInLayout();
                }
                pubLayout.addView(adView);
                pubLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Supprime la pub des layout parents
     */
    @Override
    public void destroyAd() {
        log("Destroy Ad");
        try {
            // Nothing is destroyed unless the layout still holds a child, so calling this twice is
            // harmless.
            if (pubLayout != null && pubLayout.getChildCount() > 0 && adView != null) {
                pubLayout.removeAllViewsInLayout();
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialise l'interface pour la pub
     *
     * @param mContext   Context
     * @param pubLayout  layout contenant les pubs
     * @param callBack   Pour les réponses de DFP
     */
    @Override
    public void init(Activity mContext, ViewGroup pubLayout, AdLoadingCallBack callBack) {
        log("Init Ad");
        this.mContext = mContext;
        this.pubLayout = pubLayout;
        this.callBack = callBack;
        // Each init resets visibility to true, cancelling an earlier setPubVisible(false).
        isPubVisible = true;

        // A banner from a previous init is torn down before the new layout is used.
        if (adView != null && pubLayout != null) {
            destroyAd();
        }

        if (callBack == null || pubLayout == null || this.mContext == null) {
            // The exception is built but never thrown, so init carries on with null values.
            new Exception("Erreur d'initialisation ! callBack = " + callBack + " / pubLayout = " + pubLayout + " / mContext = " + this.mContext);
        }
    }

    /**
     * Charge la pub demandée
     *
     * @param tag           Clé du tag de pub
     * @param dynamicValue  Valeurs à changer dans l'Id de certaines pubs.
     * @param params        Paramètres supplémentaires pour DFP sous forme de Map
     * @param contentUrl    Valeur de Content URL pour la pub
     */
    @Override
    public void loadAd(String tag, String dynamicValue, Map<String, String> params, String contentUrl) {
        log("Load Ad");
        if (mContext == null) {
            log("No Context ! : " + DfpBannerInterface.class.getName());
            return;
        }


        /** Récupération de la clé du tag de pub, les clé sont indéxées par page */
        String tagName;
        // When DataManager asks for it, the tag is looked up under the key suffixed with "_ml";
        // the size is still taken from the plain key.
        if (DataManager.isMotionLeadNeeded()) {
            tagName = DfpManager.listTagMob.get(tag + "_ml");
        } else {
            tagName = DfpManager.listTagMob.get(tag);
        }
        AdSize size = DfpManager.listSizeMob.get(tag);
        // The placeholder is only replaced when both the tag and a value exist; otherwise it is
        // left in the ad unit id.
        if (tagName != null && tagName.contains("[dynamicValue]") && dynamicValue != null) {
            tagName = tagName.replace("[dynamicValue]", dynamicValue);
        }

        if (tagName == null) {
            log("No tag Mapping ! : " + DfpBannerInterface.class.getName());
            return;
        }

        // A new view is created on each load; the previous one is destroyed first.
        if (adView != null) {
            adView.destroy();
        }
        adView = new PublisherAdView(mContext);
        adView.setAdUnitId(tagName);
        adView.setAdSizes(size);
        adView.setAdListener(adListener);

        // On ajoute les paramètres éventuels sous forme de bundle puis DFP
        Bundle bundle = new Bundle();
        // The bundle is always attached, even empty, when no params are given.
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        AdMobExtras extras = new AdMobExtras(bundle);

        PublisherAdRequest.Builder builderPub = new PublisherAdRequest.Builder();

        // An empty content URL is treated like null and not sent.
        if (contentUrl != null && !"".equals(contentUrl)) {
            builderPub.setContentUrl(contentUrl);
        }

        PublisherAdRequest adRequest = builderPub
                .addNetworkExtras(extras)
                .build();

        adView.loadAd(adRequest);
    }


    /**
     * Change la visibilité de la pub
     */
    @Override
    public void setPubVisible(boolean isPubVisible) {
        log("setPubVisible = " + isPubVisible);
        if (pubLayout == null) {
            return;
        }
        this.isPubVisible = isPubVisible;
        // Visibility is recorded even when nothing is loaded, so onAdLoaded honours it later.
        if (isPubVisible) {
            pubLayout.setVisibility(View.VISIBLE);
        } else {
            pubLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadAd(String tag) {
        loadAd(tag, null, null, null);
    }

    private void log(String message) {
    }
}

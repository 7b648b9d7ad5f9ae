package com.ldf.clubandroid.adinterface;

import android.app.Activity;

import com.ldf.conf.MbrandManager;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.Map;

/**
 * Interface connectant l'application et SmartAD pour les interstitiels
 */
public class SmartAdInterstitialInterface extends MasterInterstitialInterface {
    private static final String TAG = "SmartAdManager";
    /**
     * A fresh view is created on every load, after the previous one is released.
     */
    private SASInterstitialView mInterstitialView;

    /**
     * CallBack du statut de la pub
     */
    private SASAdView.AdResponseHandler interstitialResponseHandler = new SASAdView.AdResponseHandler() {
        @Override
        public void adLoadingCompleted(SASAdElement element) {
            log("Interstitial loading completed");
            callBack.adLoaded();
        }

        /**
         * Il y a eu une erreur au chargement de l'interstitiel.
         */
        @Override
        public void adLoadingFailed(Exception e) {
            log("Interstitial loading failed: " + e.getMessage());
            callBack.adFailed();
        }
    };

    /**
     * L'utilisateur a fermé la pub (événement de type 2).
     */
    private SASAdView.OnStateChangeListener OnStateChanged = new SASAdView.OnStateChangeListener() {
        @Override
        public void onStateChanged(SASAdView.StateChangeEvent event) {
            // Type 2 is the state change the documented listener treats as the user closing the
            // ad.
            if (event.getType() == 2) {
                callBack.adClosed();
            }
        }
    };


    @Override
    public void destroyAd() {
        if (mInterstitialView != null) {
            mInterstitialView.onDestroy();
        }
    }


    /**
     * Initialise l'interface pour l'interstitiel
     *
     * @param mContext   Context
     * @param callBack   Pour les réponses de SmartAD
     */
    @Override
    public void init(Activity mContext, AdInterstitialCallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
    }

    /**
     * Charge la pub demandée
     *
     * @param tag           Clé du tag de pub
     * @param dynamicValue  Valeurs à changer dans l'Id de certaines pubs.
     * @param params        Paramètres supplémentaires pour SmartAD sous forme de Map
     */
    @Override
    public void loadAd(String tag, String dynamicValue, Map<String, String> params) {
        destroyAd();
        mInterstitialView = new SASInterstitialView(mContext);
        mInterstitialView.addStateChangeListener(OnStateChanged);


        /** Récupération de la clé du tag de pub, les clé sont indéxées par page */
        if (!tag.contains("Ouverture")) {
            // Tags are keyed under the "Ouverture." prefix; a tag containing "Ouverture" anywhere
            // is used unchanged.
            tag = "Ouverture." + tag;
        }
        // The view and listener are already created when a missing mapping makes the method
        // return.
        if (MbrandManager.listSiteId.get(tag) == null || MbrandManager.listPageId.get(tag) == null || MbrandManager.listFormatId.get(tag) == null) {
            log("---Tag non trouvé !");
            return;
        }
        int sitePub = MbrandManager.listSiteId.get(tag);
        String pagePub = MbrandManager.listPageId.get(tag);
        int formatPub = MbrandManager.listFormatId.get(tag);
        // Unlike the DFP interstitial, this one is not shown from the load callback; only adLoaded
        // is reported.
        mInterstitialView.loadAd(sitePub, pagePub, formatPub, true, "startup", interstitialResponseHandler);
        log("Inter Load Ad " + sitePub + "/" + pagePub + "/" + formatPub);
    }


    @Override
    public void loadAd() {
        loadAd("Ouverture", null, null);
    }

    private void log(String message) {
    }
}

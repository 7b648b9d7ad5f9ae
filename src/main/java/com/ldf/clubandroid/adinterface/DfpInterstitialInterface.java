package com.ldf.clubandroid.adinterface;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.ldf.conf.DfpManager;

import java.util.Map;

/**
 * Interface connectant l'application et DFP pour les interstitiels
 */
public class DfpInterstitialInterface extends MasterInterstitialInterface {
    /**
     * Unused tag, since log does nothing.
     */
    private static final String TAG = "DfpManager";
    private InterstitialAd interstitial;

    /** CallBack du statut de la pub */
    private AdListener adListener = new AdListener() {
        /**
         * L'utilisateur a fermé la pub
         */
        @Override
        public void onAdClosed() {
            log("Inter closed");
            callBack.adClosed();
        }

        /**
         * La pub a échouée au chargement
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            log("Inter failed to load = " + errorCode);
            callBack.adFailed();
        }

        /**
         * On affiche la pub.
         */
        @Override
        public void onAdLoaded() {
            log("Inter loaded");
            callBack.adLoaded();
            // The interstitial is shown as soon as it loads, right after the caller is told.
            interstitial.show();
        }
    };

    @Override
    public void destroyAd() {
    }

    /**
     * Initialise l'interface pour l'interstitiel
     *
     * @param mContext   Context
     * @param callBack   Pour les réponses de DFP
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
     * @param params        Paramètres supplémentaires pour DFP sous forme de Map
     */
    @Override
    public void loadAd(String tag, String dynamicValue, Map<String, String> params) {

        /** Récupération de la clé du tag de pub, les clé sont indéxées par page */
        String tagName = DfpManager.listTagMob.get(tag);

        if (tagName == null) {
            log("Tag non trouvé !");
            return;
        }
        // The placeholder stays in the id when no dynamic value is given.
        if (tagName.contains("[dynamicValue]") && dynamicValue != null) {
            tagName = tagName.replace("[dynamicValue]", dynamicValue);
        }
        interstitial = new InterstitialAd(mContext);
        interstitial.setAdUnitId(tagName);


        AdRequest.Builder builderInter = new AdRequest.Builder();
        // On ajoute les paramètres éventuels sous forme de bundle puis DFP
        if (params != null && !params.isEmpty()) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            AdMobExtras extras = new AdMobExtras(bundle);
            builderInter.addNetworkExtras(extras);
        }

        AdRequest adRequest = builderInter.build();
        log("----- tag inter " + tagName + " " + params );
        interstitial.setAdListener(adListener);
        interstitial.loadAd(adRequest);
        log("Inter load");
    }


    @Override
    public void loadAd() {
        // The default interstitial uses the "Ouverture" tag with no dynamic value or params.
        loadAd("Ouverture", null, null);
    }

    private void log(String message) {
    }
}

package com.ldf.clubandroid.adinterface;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ldf.conf.MbrandManager;
import com.ldf.forummodule.utils.Utils;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.Map;

/**
 * Interface connectant l'application et SmartAD pour les bannieres pub
 */
public class SmartAdBannerInterface extends MasterBannerInterface {
    private static final String TAG = "SmartAdManager";
    private SASBannerView adView;

    /** CallBack du statut de la pub */
    private SASAdView.AdResponseHandler bannerResponseHandler = new SASAdView.AdResponseHandler() {
        /**
         * La pub s'est chargée correctement.
         */
        @Override
        public void adLoadingCompleted(SASAdElement element) {
            log("Banner loading completed");
            callBack.setLoading(false);

            // The SDK callback may arrive off the main thread, so view changes go through
            // runOnUiThread.
            if (adView != null && isPubVisible && mContext != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adView != null && pubLayout != null) {
                            adView.setVisibility(View.VISIBLE);
                            // A fixed height of 53 dp is set in pixels for the current screen
                            // density.
                            adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    Utils.convertDpToPixel(53.0F, mContext)));
                            pubLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }

        /**
         * Il y a eu une erreur dans le chargement, on cache la pub.
         */
        @Override
        public void adLoadingFailed(Exception e) {
            callBack.setLoading(false);
            log("Banner loading failed: " + e.getMessage());
            if (adView != null) {
                // mContext is not null-checked here, unlike the success path.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adView != null && pubLayout != null) {
                            adView.setVisibility(View.GONE);
                            pubLayout.setVisibility(View.GONE);
                        }
                    }
                });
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
            if (pubLayout != null && pubLayout.getChildCount() > 0 && adView != null) {
                pubLayout.removeAllViewsInLayout();
                adView.removeAllViews();
                adView.onDestroy();
                // The field is cleared so later loads return early until init builds a new view.
                adView = null;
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
     * @param callBack   Pour les réponses de SmartAD
     */
    @Override
    public void init(Activity mContext, ViewGroup pubLayout, AdLoadingCallBack callBack) {
        this.mContext = mContext;
        this.pubLayout = pubLayout;
        this.callBack = callBack;
        this.isPubVisible = true;

        if (callBack == null || pubLayout == null || this.mContext == null) {
            new Exception("Erreur d'initialisation ! callBack = " + callBack + " / pubLayout = " + pubLayout + " / mContext = " + this.mContext);
        }

        // Any previous banner is destroyed before a new one is created and attached.
        if (adView != null && pubLayout != null) {
            destroyAd();
        }

        // pubLayout is dereferenced here even when the null check above has failed.
        adView = new SASBannerView(pubLayout.getContext());
        adView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        pubLayout.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        pubLayout.addView(adView);
        // The layout stays hidden until a banner actually loads.
        pubLayout.setVisibility(View.GONE);
    }

    /**
     * Charge la pub demandée
     *
     * @param tag           Clé du tag de pub
     * @param dynamicValue  Valeurs à changer dans l'Id de certaines pubs.
     * @param params        Paramètres supplémentaires pour SmartAD sous forme de Map
     * @param contentUrl    Valeur de Content URL pour la pub
     */
    @Override
    public void loadAd(String tag, String dynamicValue, Map<String, String> params, String contentUrl) {
        if (adView == null) {
            log("Adview null !");
            return;
        }
        /** Récupération de la clé du tag de pub, les clé sont indéxées par page */
        if (MbrandManager.listSiteId.get(tag) == null || MbrandManager.listPageId.get(tag) == null || MbrandManager.listFormatId.get(tag) == null) {
            log("Tag non trouvé !");
            return;
        }
        int sitePub = MbrandManager.listSiteId.get(tag);
        String pagePub = MbrandManager.listPageId.get(tag);
        int formatPub = MbrandManager.listFormatId.get(tag);
        adView.loadAd(sitePub, pagePub, formatPub, true, "", bannerResponseHandler);
        log("Load Ad " + sitePub + "/" + pagePub + "/" + formatPub);
    }

    /**
     * Change la visibilité de la pub
     */
    @Override
    public void setPubVisible(boolean isPubVisible) {
        log("setPubVisible Ad = " + isPubVisible);
        if (pubLayout == null) {
            return;
        }
        this.isPubVisible = isPubVisible;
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

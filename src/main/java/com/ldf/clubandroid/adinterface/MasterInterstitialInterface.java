package com.ldf.clubandroid.adinterface;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Map;

/**
 * /!\/!\/!\/!\/!\
 *
 * NE PAS MODIFIER CETTE CLASSE
 *
 * /!\/!\/!\/!\/!\
 */
public abstract class MasterInterstitialInterface {
    /**
     * The layout field is not set by either interstitial implementation here.
     */
    protected ViewGroup pubLayout;
    protected Activity mContext;
    protected AdInterstitialCallBack callBack;

    /**
     * On supprime l'interstitiel des vues
     */
    public abstract void destroyAd();

    /**
     * Permet d'initialiser une pub
     *
     * @param context  Context
     * @param callBack Pour avoir les infos du SDK pub
     */
    public abstract void init(Activity context, AdInterstitialCallBack callBack);

    /**
     * Charge la pub
     *
     * @param tag   Le nom de la pub (section)
     * @param dynamicValue Valeur dynamique du tag de pub
     * @param params       Paramètres supplémentaires
     */
    public abstract void loadAd(String tag, String dynamicValue, Map<String, String> params);

    /**
     * Loads the default interstitial for the implementation.
     */
    public abstract void loadAd();

    /**
     * Appel de retour de la pub
     */
    public interface AdInterstitialCallBack {
        void adFailed();
        void adClosed();
        void adLoaded();
    }
}

package com.ldf.clubandroid.adinterface;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Map;

/**
 * /!\/!\/!\/!\/!\
 * <p/>
 * NE PAS MODIFIER CETTE CLASSE
 * <p/>
 * /!\/!\/!\/!\/!\
 */
public abstract class MasterBannerInterface {
    /**
     * State shared by every banner implementation, set by init and read by the ad callbacks.
     */
    protected ViewGroup pubLayout;
    protected Activity mContext;
    protected AdLoadingCallBack callBack;
    /**
     * Tells the callbacks whether a newly loaded banner may be shown.
     */
    protected boolean isPubVisible;

    /**
     * On call pour supprimer la pub des vues
     */
    public abstract void destroyAd();

    /**
     * Permet d'initialiser une pub sans forcément la lancer tout de suite
     *
     * @param context  Context
     * @param parent   Vue du parent qui contient la pub
     * @param callBack Pour avoir les infos du SDK pub
     */
    public abstract void init(Activity context, ViewGroup parent, AdLoadingCallBack callBack);

    /**
     * Charge la pub
     *
     * @param tag           Le nom de la pub (section)
     * @param dynamicValue  Valeur dynamique du tag de pub
     * @param params        Paramètres supplémentaires
     * @param contentUrl    Pour l'url
     */
    public abstract void loadAd(String tag, String dynamicValue, Map<String, String> params, String contentUrl);

    /**
     * Change la visibilité de la pub
     *
     * @param visible  True ou false
     */
    public abstract void setPubVisible(boolean visible);

    /**
     * Shorthand for loading the given tag with no dynamic value, params or content URL.
     */
    public abstract void loadAd(String tag);

    /**
     * Appel de retour de la pub
     */
    public interface AdLoadingCallBack {
        /**
         * Dit que la pub est en cours de chargement
         *
         * @param loading  Indique le statu du chargement
         */
        void setLoading(boolean loading);
    }
}

package com.ldf.clubandroid.master;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.ldf.clubandroid.adinterface.DfpBannerInterface;
import com.ldf.clubandroid.adinterface.MasterBannerInterface;
import com.ldf.clubandroid.adinterface.SmartAdBannerInterface;
import com.ldf.clubandroid.utils.StringOperation;
import com.ldf.conf.Constant;
import com.netmums.chat.R;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Master classe pour afficher une bannière avec la pub dans un fragment<br/>
 * Une variable appelée {@code dynamicTag} est utilisée pour affiner la requête.<br/>
 */
public class MasterBannerFragment extends Fragment {

    /**
     * Each banner slot has its own layout, ad object and loading flag, so the two slots load
     * independently and a failure in one leaves the other working.
     */
    private LinearLayout pubLayout, pubLayout2;
    private MasterBannerInterface adObject, adObject2;
    protected boolean isLoading, isLoading2;
    //le boolean isLoading indique si une pub est déjà en cours de chargement ou pas, et permet de ne pas
    //charger une nouvelle pub tant qu'une pub est en cours de chargement
    private MasterBannerInterface.AdLoadingCallBack callBack = new MasterBannerInterface.AdLoadingCallBack() {
        @Override
        public void setLoading(boolean loading) {
            isLoading = loading;
        }
    };

    private MasterBannerInterface.AdLoadingCallBack callBack2 = new MasterBannerInterface.AdLoadingCallBack() {
        @Override
        public void setLoading(boolean loading) {
            isLoading2 = loading;
        }
    };

    private String dynamicTag = "";
    private String customTagKey = null;
    private Map<String, String> keyword = new HashMap<>();

    private boolean isPubVisible = true;

    private String webUrl = "";

    public boolean isPubVisible() {
        return isPubVisible;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change only posts a message; the reload itself runs later on the
        // handler, outside the configuration callback.
        refreshPub.sendEmptyMessage(0);
    }

    @Override
    public void onDestroyView() {
        // Either ad object may be null when its setup in onViewCreated threw, hence the checks.
        if(adObject!=null) {
            adObject.destroyAd();
        }
        if(adObject2!=null) {
            adObject2.destroyAd();
        }
        super.onDestroyView();
    }

    /**
     * Le Handler qui chargera une nouvelle pub lors d'un changement de configuration
     * (par exemple entre le mode paysage et le mode portrait)<br/>
     */
    @SuppressLint("HandlerLeak")
    private Handler refreshPub = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            reloadPub();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any exception here, including a layout without R.id.pubLayout, nulls both fields so
        // reloadPub skips this slot silently.
        try {
            pubLayout = (LinearLayout) getView().findViewById(R.id.pubLayout);
            isLoading = false;
            switch(Constant.AD_TYPE){
                case DFP :
                    adObject = new DfpBannerInterface();
                    break;
                case SMART_AD :
                    adObject = new SmartAdBannerInterface();
                    break;
                // An unknown AD_TYPE falls back to the same provider as DFP.
                default : //on charge DFP
                    adObject = new DfpBannerInterface();
                    break;
            }

            adObject.init(getActivity(), pubLayout, callBack);
        } catch (Exception e) {
            pubLayout = null;
            adObject = null;
            e.printStackTrace();
        }

        // The second slot is set up apart from the first, so a layout with only pubLayout still
        // shows the first banner.
        try {
            pubLayout2 = (LinearLayout) getView().findViewById(R.id.pubLayout2);
            isLoading2 = false;
            switch(Constant.AD_TYPE){
                case DFP :
                    adObject2 = new DfpBannerInterface();
                    break;
                case SMART_AD :
                    adObject2 = new SmartAdBannerInterface();
                    break;
                default : //on charge DFP
                    adObject2 = new DfpBannerInterface();
                    break;
            }

            adObject2.init(getActivity(), pubLayout2, callBack2);
        } catch (Exception e) {
            pubLayout2 = null;
            adObject2 = null;
            e.printStackTrace();
        }
    }

    /**
     * Préparation d'une pub d'interstitiel (lors de son ouverture)
     */
    public void prepareInterstitial(){
        if(Constant.INTER_ON_RESUME) {
            if(getActivity() instanceof MasterApplication) {
                ((MasterApplication) getActivity()).prepareInterstitialMaster(getClass().getName(), dynamicTag, keyword);
            } else if(getActivity() instanceof MasterApplicationActivity) {
                ((MasterApplicationActivity) getActivity()).prepareInterstitialMaster(getClass().getName(), dynamicTag, keyword);
            }
        }
    }

    /**
     * Rechargement (ou chargement) de la pub
     */
    public void reloadPub() {
        if(pubLayout!=null) {
            // The flag is set right after the request so a second call before the callback fires
            // does not start a parallel load.
            if(adObject != null && !isLoading) {
                adObject.loadAd(getClass().getName(), dynamicTag, keyword, this.webUrl);
                isLoading = true;
            }
        }

        if(pubLayout2!=null) {
            // The second slot is requested with customTagKey only; dynamicTag, keyword and webUrl
            // are not sent to it.
            if(adObject2 != null && !isLoading2 && customTagKey!=null) {
                adObject2.loadAd(customTagKey);
                isLoading2 = true;
            }
        }
    }

    /**
     * @param tag Tag pour affiner la requête de la pub
     */
    public void setCustomTagKey(String tag) {
        // A null tag keeps the previous value; customTagKey stays null until a key is given, and
        // the second slot loads only then.
        if(tag==null) {
            return;
        }
        this.customTagKey = tag;
    }

    /**
     * @param tag Tag pour affiner la requête de la pub
     */
    public void setDynamicTag(String tag){
        // For example "Bébé & Moi" becomes "bébémoi" after the first steps, then goes through
        // StringOperation.sansAccentEspace. A null tag throws here.
        this.dynamicTag = StringOperation.sansAccentEspace(tag.replace("&", "").replace(" ", "").toLowerCase());
    }

    public void setKeyword(Map<String, String> pubKeyword) {
        this.keyword = pubKeyword;
    }

    public void setPubVisible(boolean visible) {
        this.isPubVisible = visible;
        // Either ad object may be null when its setup in onViewCreated threw, hence the checks.
        if(adObject!=null) {
            this.adObject.setPubVisible(visible);
        }
        if(adObject2!=null) {
            this.adObject2.setPubVisible(visible);
        }
    }

    /**
     * @param url Une url pour affiner la requête de la pub
     */
    public void setWebUrl(String url) {
        if(url==null) {
            return;
        }
        this.webUrl = url;
    }
}

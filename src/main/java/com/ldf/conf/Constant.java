package com.ldf.conf;

import com.ldf.clubandroid.master.CustomApp;
import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.utils.Utils;

public class Constant {

    /**
     * DFP means ad units come from DfpManager. MbrandManager is read only when this is SMART_AD.
     */
    public static final CustomApp.AdType AD_TYPE = CustomApp.AdType.DFP;
    /** Must match the hash ConnexionManager stores, so both read Config's value. */
    public static final Utils.HashType HASH_TYPE = Config.HASH_TYPE;
    /** Off: the splash screen opens the app after its 2 s instead of waiting on an opening interstitial. */
    public static final boolean INTER_FROM_BACKGROUND = false;
    public static final boolean INTER_ON_RESUME = true;
    /** Off: AmazonManager's tracking host is a placeholder. */
    public static final boolean TAG_AMAZON = false;
    /** The real key is not in the tree. */
    public static final String BATCH_API_KEY = "";
}

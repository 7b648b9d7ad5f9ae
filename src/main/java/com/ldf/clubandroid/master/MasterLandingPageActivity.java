package com.ldf.clubandroid.master;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ldf.clubandroid.utils.Utils;
import com.ldf.conf.DfpManager;
import com.ldf.lamosel.model.LandingPageActivity;
import com.ldf.lamosel.version.VersionApplication;
import com.ldf.lamosel.voting.VotingApplication;

import java.util.Date;

public class MasterLandingPageActivity extends LandingPageActivity {

    //publicité interstitielle
    private InterstitialAd interstitial;

    /**
     * Marking the app as finishing only when this is the task's last activity keeps a return to an
     * earlier screen from counting as an exit.
     */
    @Override
    public void finish() {
        //Si c'est la dernière activity avant la fermeture de l'application
        if (isTaskRoot()) {
            CustomApp.setAppFinishing();
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        CustomApp.setInvisible();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The version check, chrono restart and interstitial run only when coming back from the
        // background, not on every resume.
        if(CustomApp.isInBackground()) {

            //récupération de la version de l'application
            CustomApp.log("---VERSION check");
            VersionApplication.getInstance().checkVersion(this, this, System.getProperty("netmums.url.version", "https://cdn.app.example/mobileapp/com.ldf.clubandroid.view.txt"), true);

            //redémarrage du chronomètre
            CustomApp.log("---CHRONO restart");
            VotingApplication.getInstance().restartChrono();

            // The asked flag is raised before the request; every failure path below or in the
            // listener lowers it again.
            if(!CustomApp.isInterstitialLaunched()) {
                CustomApp.setInterstitialAsked(true);

                //préparation de l'interstitiel
                prepareInterstitial();
            }
        }

        CustomApp.setVisible(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The disabled pause is used once: the flag is reset here so the next stop pauses the
        // chrono as usual.
        if(CustomApp.isNextPauseDisabled()) {

            //on ne met pas en pause le compteur
            CustomApp.disableNextPause(false); //on remet le paramètre à la normale pour la prochaine fois
        } else {

            // A stop caused by an interstitial covering the screen must not pause the vote chrono.
            if(!CustomApp.isInterstitialShown() && CustomApp.checkIfAppJustGoInBackground(this)) {
                //on met en pause le compteur du vote
                CustomApp.log("---CHRONO pause");
                VotingApplication.getInstance().pauseChrono(this);
            }
        }
    }

    /**
     * Listener lors de l'affichage de la pub interstitielle
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            CustomApp.setInterstitialShown(false);
            CustomApp.setInterstitialAsked(false);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            CustomApp.setInterstitialAsked(false);
        }

        @Override
        public void onAdLoaded() {
            // The shown flag is set before show() so the onStop that follows does not pause the
            // chrono.
            CustomApp.setInterstitialShown(true);
            interstitial.show();
            // This time is saved when the ad loads and shows, and is stored in the "Global"
            // preferences under "lastTimeLoaded".
            Utils.addPrefsLong(MasterLandingPageActivity.this, "Global", "lastTimeLoaded", new Date().getTime());
        }
    };

    /**
     * Initialisation de la publicité interstitielle
     */
    public void prepareInterstitial(){
        if(!CustomApp.getAdsManagerEnable()) {
            CustomApp.setInterstitialAsked(false);
            return;
        }

        //si le délai prédéfini n'est pas encore écoulé, on ne va pas lancer l'interstitiel
        if(!Utils.isInterTimingOk(this)) {
            CustomApp.setInterstitialAsked(false);
            return;
        }
        // Create an ad
        String adUnitId = DfpManager.listTagMob.get("Ouverture");
        this.interstitial = new InterstitialAd(this);
        this.interstitial.setAdUnitId(adUnitId);

        // Create ad request
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial
        interstitial.loadAd(adRequest);
        // The listener is attached after loadAd, so it must be in place before the load ends for
        // onAdLoaded to show the ad.
        interstitial.setAdListener(adListener);
    }
}

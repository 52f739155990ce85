// Stand-in for the ad service: the app shows an interstitial ad after a crop and after the
// tutorial. No ad network is reached here; the call shows nothing.
package sysatec.naturephotoeditor.naturephoto.SysaTecSplash.Activity;

public class SplashScreen {

    public static void showAdmobInterstitial() {
    }
}

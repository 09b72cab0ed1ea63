package com.telveren.whatspeaker;

/**
 * Constants shared by the screens: the font in assets/ and the interstitial's ad unit.
 */
public class ArtDSHelper {

    public static String roboto_font_path = "fonts/roboto.ttf";

    public static String admob_interstial_ad_unit = "ca-app-pub-3940256099942544/1033173712";
}

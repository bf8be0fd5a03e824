// Stand-in for AdMob's RewardItem (the app reads nothing from it).
package com.google.android.gms.ads.reward;

public class RewardItem {
}

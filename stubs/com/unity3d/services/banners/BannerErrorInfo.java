// Stand-in for Unity Ads, which no reachable registry serves: only what the project calls.
package com.unity3d.services.banners;

public class BannerErrorInfo {
}

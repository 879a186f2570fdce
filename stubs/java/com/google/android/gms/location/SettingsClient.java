// Stand-in for fused location (play-services-location, which needs Google Play services): the
// location settings client, which the code only keeps.
package com.google.android.gms.location;

public class SettingsClient {
}

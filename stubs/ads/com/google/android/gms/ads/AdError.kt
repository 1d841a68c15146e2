// Stand-in for the ad service's SDK: the error reported when an ad fails to show. See README.md.
package com.google.android.gms.ads

/**
 * Unlike the SDK's, it has no code or message.
 */
open class AdError

class LoadAdError : AdError()

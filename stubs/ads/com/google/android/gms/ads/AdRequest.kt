// Stand-in for the ad service's SDK (com.google.android.gms.ads), which is not rebuilt here:
// only the members that MainActivity calls. See README.md.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/*
 * Runnable that calls AdManager.loadAd with a fixed ad type.
 */
package com.dravorio.tsum.toy.adbridge;

final class LoadAdTask implements Runnable {
    final int adType;

    LoadAdTask(int adType) {
        this.adType = adType;
    }

    @Override
    public void run() {
        AdManager.loadAd(this.adType);
    }
}

package com.prinorix.entity.cues.ad;

/**
 * A choice between two video ads; the chosen one is then the first package.
 */
public class AdOpVideo extends Ad {
    private int chosen;

    public void choiceAd(int which) {
        chosen = which;
    }

    @Override
    public VideoPackage getFirstPackage() {
        return (VideoPackage) getPackages().get(chosen);
    }

    public VideoPackage getSecondPackage() {
        return (VideoPackage) getPackages().get(1);
    }
}

package com.prinorix.entity;

import com.prinorix.entity.cues.ad.Ad;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A parsed VAST answer: the ad to play and its tracking URLs. mProgressEvents maps "firstQuartile",
 * "midpoint" and "thirdQuartile" to their times in seconds (decimal text).
 */
public class VAST implements Serializable {
    public Ad mParsedAd;
    public List<String> mImpressionURLs;
    public List<String> mStartURLs;
    public List<String> mCreativeViewURLs;
    public List<String> mFirstQuartileURLs;
    public List<String> mMidpointURLs;
    public List<String> mThirdQuartileURLs;
    public List<String> mClickThroughURLs;
    public Map<String, String> mProgressEvents;
}

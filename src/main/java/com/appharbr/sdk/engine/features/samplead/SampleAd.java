/*
 * Plain holder for one sampled ad's row: the creative id, the network, format, presentation-format
 * and format-class ids, and the time it was sampled. It has no logic of its own;
 * SampleAdDataHandler fills it through the setters and maps it to stored values.
 */
package com.appharbr.sdk.engine.features.samplead;

/**
 * One row of the sample-ads table: an ad the SDK sampled, with when it did so.
 */
public class SampleAd {

    private String creativeId;
    /**
     * These ids are stored as ints; when filled from a sample key, -1 marks a missing network,
     * format or class.
     */
    private int adNetwork;
    private int adFormat;
    private int presentationAdFormat;
    private int adFormatClass;
    /**
     * SampleAdDataHandler sets this from System.currentTimeMillis, so it holds milliseconds since
     * the epoch.
     */
    private long sampleTimestamp;

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public int getAdNetwork() {
        return adNetwork;
    }

    public void setAdNetwork(int adNetwork) {
        this.adNetwork = adNetwork;
    }

    public int getAdFormat() {
        return adFormat;
    }

    public void setAdFormat(int adFormat) {
        this.adFormat = adFormat;
    }

    public int getPresentationAdFormat() {
        return presentationAdFormat;
    }

    public void setPresentationAdFormat(int presentationAdFormat) {
        this.presentationAdFormat = presentationAdFormat;
    }

    public int getAdFormatClass() {
        return adFormatClass;
    }

    public void setAdFormatClass(int adFormatClass) {
        this.adFormatClass = adFormatClass;
    }

    public long getSampleTimestamp() {
        return sampleTimestamp;
    }

    public void setSampleTimestamp(long sampleTimestamp) {
        this.sampleTimestamp = sampleTimestamp;
    }
}

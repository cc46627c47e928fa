/*
 * Holds one work parsed by VotePresenter. The image URL is already resolved there through
 * ImageUrlHelper, so views can load it directly, and workId is the path segment used when voting.
 */
package com.melnetor.beautycontest.model.infos;

/**
 * A work to vote on: its id on the content server, the full URL of its image and the author's Instagram id
 * (empty when none).
 */
public class VoteWorkInfo {
    private final String workId;
    private final String imgUrl;
    private final String instagramId;

    public VoteWorkInfo(String workId, String imgUrl, String instagramId) {
        this.workId = workId;
        this.imgUrl = imgUrl;
        this.instagramId = instagramId;
    }

    public String getWorkId() {
        return workId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getInstagramId() {
        return instagramId;
    }
}

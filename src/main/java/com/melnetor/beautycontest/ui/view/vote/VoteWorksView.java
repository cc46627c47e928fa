/*
 * Two callbacks that carry request results back to the vote screen.
 */
package com.melnetor.beautycontest.ui.view.vote;

import com.melnetor.beautycontest.model.infos.VoteWorkInfo;

import java.util.List;

/** The vote screen as VotePresenter sees it; both calls come on the main thread. */
public interface VoteWorksView {
    /** The works of a new batch, or null when the server could not be reached. */
    void onVoteWorksLoaded(List<VoteWorkInfo> works);

    /**
     * true when the vote POST got a 200 reply, false on any IOException.
     */
    void onVoteResult(boolean successfully);
}

/*
 * Callback contract for opening detail pages, with one method per item kind (article, active,
 * post, soft text) and one for a plain id.
 */
package com.velrivex.common.meetpage;

import com.velrivex.common.serverapi.PageDataInfo;

public interface OnOpenDetailPageClickListener {
    void onArticleClick(PageDataInfo.OpusArticleInfo info);

    void onActiveClick(PageDataInfo.OpusAcitiveInfo info);

    void onPostClick(PageDataInfo.OpusPostInfo info);

    void onSoftTextClick(PageDataInfo.OpusSoftTextInfo info);

    void onIdClick(String id);
}

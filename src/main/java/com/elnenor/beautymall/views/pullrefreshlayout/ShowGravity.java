/*
 * Maps header and footer gravity codes to positions for PullRefreshLayout. layoutChildren places
 * the header and footer relative to the layout's padded edges. translateHeader and translateFooter
 * turn the current pull distance into a translationY. Codes 0–2 lay the view outside the edge, 3–5
 * inside it and 6–7 across it. The translate methods handle 0, 1, 2, 4, 5, 6 and 7, so code 3 and
 * any unknown code leave the translation unchanged.
 */
package com.elnenor.beautymall.views.pullrefreshlayout;

import android.view.ViewGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ShowGravity {
    /**
     * Header和Footer的拉动和显示状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowState {
    }

    /**
     * Both start at 0 and are read by the translate methods and by layoutChildren.
     */
    int headerGravity = 0;
    int footerGravity = 0;
    private PullRefreshLayout pullLayout;

    ShowGravity(PullRefreshLayout pullLayout) {
        this.pullLayout = pullLayout;
    }

    void translateHeader(int moveDstY) {
        //向下拉
        if (pullLayout.headerView != null && moveDstY >= 0) {
            switch (headerGravity) {
                case 0:
                    // Follows the pull one to one.
                    pullLayout.headerView.setTranslationY(moveDstY);
                    break;
                case 1:
                    float translation;
                    // Capped at the header height: with height 100, a pull of 150 gives 100.
                    translation = moveDstY <= pullLayout.headerHeight ? moveDstY : pullLayout.headerHeight;
                    pullLayout.headerView.setTranslationY(translation);
                    break;
                case 2:
                    // Full speed up to the height, half speed beyond it: 150 gives 100 + 25 = 125.
                    translation = moveDstY <= pullLayout.headerHeight ?
                            moveDstY : pullLayout.headerHeight + (moveDstY - pullLayout.headerHeight) / 2;
                    pullLayout.headerView.setTranslationY(translation);
                    break;
                case 4:
                    // Stays still until the pull exceeds the height, then follows: 150 gives 50.
                    translation = moveDstY > pullLayout.headerHeight ?
                            (moveDstY - pullLayout.headerHeight) : 0;
                    pullLayout.headerView.setTranslationY(translation);
                    break;
                case 5:
                    // Like case 4 at half speed: 150 gives 25.
                    translation = moveDstY > pullLayout.headerHeight ?
                            (moveDstY - pullLayout.headerHeight) / 2 : 0;
                    pullLayout.headerView.setTranslationY(translation);
                    break;
                case 6:
                    // Half speed throughout; integer division makes 151 give 75.
                    pullLayout.headerView.setTranslationY(moveDstY / 2);
                    break;
                case 7:
                    // Half speed up to the height, then full speed offset by half the height: 80
                    // gives 40 and 150 gives 100, and both formulas give 50 at 100.
                    translation = moveDstY <= pullLayout.headerHeight ?
                            moveDstY / 2 : moveDstY - pullLayout.headerHeight / 2;
                    pullLayout.headerView.setTranslationY(translation);
                    break;
                default:
                    break;
            }

        }
    }

    void translateFooter(int moveDstY) {
        //向上拉
        if (pullLayout.footerView != null && moveDstY <= 0) {
            switch (footerGravity) {
                case 0:
                    pullLayout.footerView.setTranslationY(moveDstY);
                    break;
                case 1:
                    float translation;
                    // With footer height 100, -150 gives -100.
                    translation = moveDstY >= -pullLayout.footerHeight ? moveDstY : -pullLayout.footerHeight;
                    pullLayout.footerView.setTranslationY(translation);
                    break;
                case 2:
                    // -150 gives -100 + (-50)/2 = -125.
                    translation = moveDstY <= -pullLayout.footerHeight ? -pullLayout.footerHeight + (pullLayout.footerHeight + moveDstY) / 2 : moveDstY;
                    pullLayout.footerView.setTranslationY(translation);
                    break;
                case 4:
                    // -80 gives 0, and -150 gives -50.
                    translation = moveDstY <= -pullLayout.footerHeight ? pullLayout.footerHeight + moveDstY : 0;
                    pullLayout.footerView.setTranslationY(translation);
                    break;
                case 5:
                    // -150 gives -25.
                    translation = moveDstY <= -pullLayout.footerHeight ? (pullLayout.footerHeight + moveDstY) / 2 : 0;
                    pullLayout.footerView.setTranslationY(translation);
                    break;
                case 6:
                    pullLayout.footerView.setTranslationY(moveDstY / 2);
                    break;
                case 7:
                    // -80 gives -40, and -150 gives 50 - 150 = -100.
                    translation = moveDstY <= -pullLayout.footerHeight ? pullLayout.footerHeight / 2 + moveDstY : moveDstY / 2;
                    pullLayout.footerView.setTranslationY(translation);
                    break;
                default:
                    break;
            }
        }
    }

    void layoutChildren(int left, int top, int right, int bottom) {
        if (pullLayout.headerView != null) {
            int paddingLeft = pullLayout.getPaddingLeft();
            int paddingTop = pullLayout.getPaddingTop();
            ViewGroup.MarginLayoutParams headerLayoutParams = (ViewGroup.MarginLayoutParams) pullLayout.headerView.getLayoutParams();
            switch (headerGravity) {
                case 0:
                case 1:
                case 2:
                    // The header's bottom edge sits at top + paddingTop + topMargin, so it starts
                    // fully above the content and the translation reveals it.
                    pullLayout.headerView.layout(
                            headerLayoutParams.leftMargin + paddingLeft,
                            headerLayoutParams.topMargin + top + paddingTop - pullLayout.headerView.getMeasuredHeight(),
                            paddingLeft + headerLayoutParams.leftMargin + pullLayout.headerView.getMeasuredWidth(),
                            headerLayoutParams.topMargin + top + paddingTop);
                    break;
                case 3:
                case 4:
                case 5:
                    // The header's top edge sits on that same line, inside the layout.
                    pullLayout.headerView.layout(headerLayoutParams.leftMargin + paddingLeft,
                            top + paddingTop + headerLayoutParams.topMargin,
                            paddingLeft + headerLayoutParams.leftMargin + pullLayout.headerView.getMeasuredWidth(),
                            headerLayoutParams.topMargin + (paddingTop + top) + pullLayout.headerView.getMeasuredHeight());
                    break;
                case 6:
                case 7:
                    // Centered on top + paddingTop with half of it above; vertical margins are not
                    // used here.
                    pullLayout.headerView.layout(headerLayoutParams.leftMargin + paddingLeft,
                            top + paddingTop - pullLayout.headerView.getMeasuredHeight() / 2,
                            headerLayoutParams.leftMargin + paddingLeft + pullLayout.headerView.getMeasuredWidth(),
                            top + paddingTop + pullLayout.headerView.getMeasuredHeight() / 2);
                    break;
                default:
                    break;
            }
        }
        // Footer 摆放

        if (pullLayout.footerView != null) {
            int paddingLeft = pullLayout.getPaddingLeft();
            int paddingBottom = pullLayout.getPaddingBottom();
            ViewGroup.MarginLayoutParams footerLayoutParams = (ViewGroup.MarginLayoutParams) pullLayout.footerView.getLayoutParams();
            switch (footerGravity) {
                case 0:
                case 1:
                case 2:
                    // The footer's top sits at bottom - paddingBottom, offset by its topMargin, so
                    // it starts below the content.
                    pullLayout.footerView.layout(
                            footerLayoutParams.leftMargin + paddingLeft,
                            bottom + footerLayoutParams.topMargin - paddingBottom,
                            paddingLeft + footerLayoutParams.leftMargin + pullLayout.footerView.getMeasuredWidth(),
                            bottom + footerLayoutParams.topMargin - paddingBottom + pullLayout.footerView.getMeasuredHeight());
                    break;
                case 3:
                case 4:
                case 5:
                    // The footer's bottom sits at bottom - paddingBottom - bottomMargin, inside
                    // the layout.
                    pullLayout.footerView.layout(footerLayoutParams.leftMargin + paddingLeft,
                            bottom - footerLayoutParams.bottomMargin - paddingBottom - pullLayout.footerView.getMeasuredHeight(),
                            paddingLeft + footerLayoutParams.leftMargin + pullLayout.footerView.getMeasuredWidth(),
                            bottom - footerLayoutParams.bottomMargin - paddingBottom);
                    break;
                case 6:
                case 7:
                    // Centered on bottom - paddingBottom with half of it below.
                    pullLayout.footerView.layout(footerLayoutParams.leftMargin + paddingLeft,
                            bottom - paddingBottom - pullLayout.footerView.getMeasuredHeight() / 2,
                            footerLayoutParams.leftMargin + paddingLeft + pullLayout.footerView.getMeasuredWidth(),
                            bottom - paddingBottom + pullLayout.footerView.getMeasuredHeight() / 2);
                    break;
                default:
                    break;
            }
        }
    }
}

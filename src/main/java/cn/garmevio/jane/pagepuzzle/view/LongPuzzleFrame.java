/*
 * Hosts a vertically scrolling puzzle canvas and the controls that float over it: a tool bar, a
 * side column of replace, move-up and move-down buttons, a label edit/delete popup and a
 * short-lived sound tip. The constructor builds the whole view tree once and registers scroll,
 * border and scroll-stop listeners on the CustomScrollView. setPuzzleInfo must run before
 * updateLayout or any click, because layout reads the PuzzleInfo bounds and template list.
 * Scrolling passes the offset to PuzzleInfo, PuzzleView and DrawLabelHelper. When scrolling stops,
 * selectedIndex picks the template the side buttons act on. The model value from PuzzleInfo
 * decides whether add/remove page rows and side buttons take part (16388) and whether tool bar
 * rectangles are shifted by the scroll offset (16387 and 16388).
 */
package cn.garmevio.jane.pagepuzzle.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.pagepuzzle.info.PuzzleInfo;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.CloseFilterBarListener;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleBottomBgVisListener;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleTemplateChangeListener;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleToolBarClickListener;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.TransListener;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleUtils;
import cn.garmevio.jane.util.DrawableUtils;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.info.TemplateInfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzle.label.EditLabelPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.ui.CustomScrollView;

import java.util.List;

/**
 * displays long puzzle
 */
public class LongPuzzleFrame extends FrameLayout {
    /**
     * Context passed to the constructor; the delete-dialog and label-edit paths cast it, or
     * getContext(), to Activity, so it must be an Activity.
     */
    private Context context;
    private CustomScrollView scrollView;
    private LinearLayout contentLayout;
    /**
     * Canvas sized to the puzzle bounds by layoutPuzzle; it is the first child of contentLayout,
     * above the remove and add rows.
     */
    private PuzzleView puzzleView;

    public interface BlankClickListener {
        void onBlankClick();
    }

    private BlankClickListener blankClickListener;
    /**
     * Puzzle pixel size, cached from puzzleInfo.getBounds() on each updateLayout and read by
     * layoutPuzzle and the scroll listener.
     */
    private int puzzleWidth;
    private int puzzleHeight;
    private PuzzleInfo puzzleInfo;

    private RelativeLayout addPageLayout;
    private Button addPageButton;

    private RelativeLayout removePageLayout;
    private Button removePageButton;

    private PuzzleToolBar toolBar;

    private LinearLayout sideButtonLayout;
    private EffectiveImageButton replaceTemplateButton;
    private EffectiveImageButton moveUpButton;
    private EffectiveImageButton moveDownButton;

    /**
     * Mode copied from PuzzleInfo in setPuzzleInfo; layout, scroll handling and tool bar placement
     * all branch on 16387 and 16388.
     */
    private int model;

    private CloseFilterBarListener closeFilterBarListener;

    /**
     * Combined height of the visible add and remove rows under the puzzle; it is set only in the
     * 16388 branch of layoutPuzzle and stays 0 until then.
     */
    private int toolAreaHeight;
    public PuzzleBottomBgVisListener bottomBgVisListener;

    private RelativeLayout labelEditLayout;
    private EffectiveImageButton labelEditButton;
    private EffectiveImageButton labelDeleteButton;

    private RelativeLayout soundTipLayout;
    private TextView soundTipText;

    /**
     * Bound to the main looper, so the sound tip hide task always runs on the UI thread whichever
     * thread calls showSoundTip.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending hide task for the sound tip, kept so a new showSoundTip call can cancel it and
     * restart the one second timer.
     */
    private Runnable hideSoundTipTask;

    public LongPuzzleFrame(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Stores the info and, since puzzleView exists once the constructor has run, refreshes
     * everything. model is copied first because applyModel and layoutPuzzle both read it.
     */
    public void setPuzzleInfo(PuzzleInfo puzzleInfo) {
        this.puzzleInfo = puzzleInfo;
        if (puzzleView != null) {
            model = this.puzzleInfo.getPuzzleMode();
            applyModel();
            puzzleView.setPuzzleInfo(puzzleInfo);
            updateLayout();
        }
    }

    /**
     * Re-reads the puzzle bounds and pushes them to the tool bar, then resizes the canvas and
     * content area. It runs again after every add, remove or template change because those change
     * the bounds.
     */
    public void updateLayout() {
        puzzleWidth = puzzleInfo.getBounds().width();
        puzzleHeight = puzzleInfo.getBounds().height();
        toolBar.setPuzzleViewWH(puzzleWidth, puzzleHeight);
        layoutPuzzle();
        // In model 16388 the right margin equals the horizontal gap beside the centred puzzle,
        // e.g. (1080 - 960) / 2 = 60, so the right-gravity side column lines up with the puzzle's
        // right edge.
        if (sideButtonLayout != null && model == 16388) {
            FrameLayout.LayoutParams lp = (LayoutParams) sideButtonLayout.getLayoutParams();
            lp.rightMargin = (Utils.getScreenWidth() - puzzleWidth) / 2;
            sideButtonLayout.setLayoutParams(lp);
        } else if (sideButtonLayout.getVisibility() == View.VISIBLE) {
            sideButtonLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null listener is ignored, so an existing tool bar listener cannot be cleared through this
     * method.
     */
    public void setPuzzleToolBarClickListener(PuzzleToolBarClickListener listener) {
        if (listener == null || toolBar == null) {
            return;
        }
        toolBar.setPuzzleToolBarClickListener(listener);
    }

    public void setCloseFilterBarListener(CloseFilterBarListener closeFilterBarListener) {
        this.closeFilterBarListener = closeFilterBarListener;
    }

    /**
     * Grows or shrinks the content's bottom padding by offset and scrolls by the same amount, so
     * the visible content shifts up or down with something that takes or frees space at the
     * bottom.
     */
    public void setTransY(final int offset, final TransListener listener) {
        if (contentLayout != null) {
            // For a positive offset the padding must grow before scrolling, or there would be no
            // room to scroll into. startScrollY is taken now, so with scrollY 300 and offset 200
            // the delayed scroll targets 500.
            if (offset > 0) {
                contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop(), contentLayout.getPaddingRight(), contentLayout.getPaddingBottom() + offset);
                if (listener != null) {
                    listener.onTrans();
                }
                final int startScrollY = scrollView.getScrollY();
                // The 10 ms delay lets the new padding be laid out before smoothScrollTo runs; new
                // Handler() uses the calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollView != null) {
                            scrollView.smoothScrollTo(0, offset+ startScrollY);
                        }
                    }
                }, 10);
            } else {
                // For a negative offset the scroll is issued before the padding shrinks, e.g.
                // scrollY 500 and offset -200 scroll to 300 and then remove 200 px of padding.
                int scrollY = scrollView.getScrollY();
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, scrollY + offset);
                }
                contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop(), contentLayout.getPaddingRight(), contentLayout.getPaddingBottom() + offset);
            }
        }
    }

    private void applyModel() {
        if (toolBar != null) {
            toolBar.setModel(model);
        }
    }

    /**
     * Places the tool bar over a target rectangle. In scrolling models the rectangle is in content
     * coordinates and is moved into frame coordinates by subtracting the scroll offset.
     */
    private void applyToolBarLocation(int type, Rect location, boolean hasSound) {
        if (toolBar != null) {
            if (model != 16387 && model != 16388) {
                toolBar.setLocation(location, hasSound, type);
            } else {
                // A null location stays null, and the tool bar receives it as a request to hide.
                Rect locationWhenScroll = null;
                if (location != null) {
                    // A new Rect is built so the caller's rectangle is not changed. With top 1200
                    // and scrollY 800, for example, the tool bar gets top 400.
                    locationWhenScroll = new Rect();
                    locationWhenScroll.left = location.left;
                    locationWhenScroll.top = location.top - scrollView.getScrollY();
                    locationWhenScroll.right = location.right;
                    locationWhenScroll.bottom = location.bottom - scrollView.getScrollY();
                }
                toolBar.setLocation(locationWhenScroll, hasSound, type);
            }
        }
    }

    /**
     * Plain placement with the sound flag false; type -1 with a null rect is how the click
     * listener and onScrollStart hide the tool bar.
     */
    public void setToolBarLocation(int type, Rect location) {
        applyToolBarLocation(type, location, false);
    }

    /**
     * The sound state is applied to the tool bar after the location is set.
     */
    public void setToolBarLocationAndSoundState(int type, Rect location, boolean hasSound) {
        applyToolBarLocation(type, location, true);
        if (toolBar != null) {
            toolBar.setSoundState(hasSound);
        }
    }

    /**
     * Single click handler shared by the page rows, the side buttons and the label buttons; it
     * tells them apart by comparing v with the stored views.
     */
    private View.OnClickListener toolClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // closeFilterBarListener is called with no null check, so it must be set before any of
            // these views can be clicked. When it returns true the click only closes the filter
            // bar and nothing else runs.
            if (closeFilterBarListener.onCloseFilterBar()) {
                return;
            }
            // Every handled click first hides the tool bar.
            setToolBarLocation(-1, null);
            if (v == removePageLayout || v == removePageButton) {
                TongJi.trackEvent("减页按钮");
                TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_长图_减页, context);

                // An eighth-size screenshot is passed to CustomDialog as its background image; the
                // cast needs getContext() to be an Activity.
                Bitmap bp = ScreenCutUtils.captureThumbnailEighth((Activity)getContext());
                CustomDialog dialog = new CustomDialog(getContext(), bp, ChangeLanguageHelper.getString(R.string.longpuzzlesframe_delete_layout),
                        ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), ChangeLanguageHelper.getString(R.string.longpuzzlesframe_delete), new CustomDialog.Listener() {
                    @Override
                    public void onCancel() {
                        if (puzzleInfo != null) {
                            // After the last template goes, the layout is rebuilt from the new
                            // bounds and the manager state is reset.
                            puzzleInfo.removeLastTemplate();
                            updateLayout();
                            puzzleInfo.resetManagerState();
                            // Re-running the scroll-stop logic at the current offset recomputes
                            // selectedIndex and the side column, since the page count has changed.
                            if (scrollStopListener != null) {
                                scrollStopListener.onScrollStop(scrollView.getScrollY());
                            }
                        }
                    }

                    @Override
                    public void onConfirm() {
                    }
                });
                //自定义全屏页面显示
                MainActivity.instance.showOverlay(dialog);
            } else if (v == addPageLayout || v == addPageButton) {
                TongJi.trackEvent("加页按钮");
                TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_长图_加页, context);

                if (puzzleInfo != null) {
                    // Appends a template, then relayouts so the add/remove rows and toolAreaHeight
                    // match the new page count.
                    puzzleInfo.addSubTemplate();
                    updateLayout();
                    puzzleInfo.resetManagerState();
                    // The 100 ms delay lets the taller content be laid out first. The scroll then
                    // moves by the height of the new last template plus the tool area, e.g. 900 +
                    // 1000 + 300 = 2300 from scrollY 1000.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (scrollView != null) {
                                int templateCount = puzzleInfo.getPuzzleDatas().size();
                                int scrollH = puzzleInfo.getPuzzleDatas().get(templateCount - 1).getTemplateInfo().getRect().height();
                                scrollView.smoothScrollTo(0, scrollH + scrollView.getScrollY() + toolAreaHeight);
                            }
                        }
                    }, 100);
                }
            } else if (v == replaceTemplateButton) {
                TongJi.trackEvent("切换通用模板");
                TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_长图_更换通用模板, context);

                if(puzzleInfo != null){
                    // Replacement is asynchronous; layout and manager state are refreshed only
                    // inside onTemplateChanged, after PuzzleInfo reports the change.
                    puzzleInfo.changeTemplate(selectedIndex, new PuzzleTemplateChangeListener() {
                        @Override
                        public void onTemplateChanged() {
                            updateLayout();
                            puzzleInfo.resetManagerState();
                        }
                    });
                }
            } else if (v == moveUpButton) {
                TongJi.trackEvent("向上移");
                TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_长图_上移页面, context);

                if(puzzleInfo != null){
                    // Moves the template at selectedIndex, the one chosen at the last scroll stop.
                    // This branch calls no updateLayout, only resetManagerState.
                    puzzleInfo.moveTemplateUp(selectedIndex);
                    puzzleInfo.resetManagerState();
                }
            } else if (v == moveDownButton) {
                TongJi.trackEvent("向下移");
                TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_长图_下移页面, context);

                if(puzzleInfo != null){
                    puzzleInfo.moveTemplateDown(selectedIndex);
                    puzzleInfo.resetManagerState();
                }
            } else if (v == labelEditButton) {
                // Label editing goes ahead only when DrawLabelHelper reports enough memory;
                // otherwise a toast is shown and nothing else changes.
                if (DrawLabelHelper.getInstance().hasEnoughMemory()) {
                    // The edit popup is hidden before the screenshot is taken for the
                    // EditLabelPage background.
                    hideLabelEditLayout();
                    Bitmap bitmap = ScreenCutUtils.captureThumbnailEighth((Activity)context);
                    // If the capture returns null, no edit page is opened.
                    if (bitmap != null) {
                        EditLabelPage editLabelPage = new EditLabelPage(getContext(), bitmap, DrawLabelHelper.getInstance().getSelectedText()
                                , DrawLabelHelper.getInstance().getSelectedStyle(), DrawLabelHelper.getInstance().getSelectedIconType());
                        MainActivity.instance.showOverlay(editLabelPage);
                    }
                } else {
                    ToastUtils.showToast(getContext().getApplicationContext(), ChangeLanguageHelper.getString(R.string.longpage_sorry_memory_not_enough));
                }
            } else if (v == labelDeleteButton) {
                // After the selected label is deleted, the registered invalidate callback, if any,
                // is told with the "LabelChange" key so the canvas redraws.
                DrawLabelHelper.getInstance().deleteSelected();
                if (DrawLabelHelper.getInstance().getInvalidateCallBack() != null) {
                    DrawLabelHelper.getInstance().getInvalidateCallBack().onInvalidate("LabelChange", null);
                }
            }
        }
    };

    /**
     * Index into puzzleDatas of the template the side buttons act on. Only scrollStopListener sets
     * it, and only to 1 or higher, so index 0 is never chosen there.
     */
    private int selectedIndex;

    /**
     * Runs on every scroll step and passes the new top offset t to PuzzleInfo, the canvas and the
     * label helper so their drawing stays in step with the scroll.
     */
    private CustomScrollView.OnScrollListener scrollListener = new CustomScrollView.OnScrollListener() {
        @Override
        public void onScrolled(int l, int t, int oldl, int oldt) {
            if (model == 16387 || model == 16388) {
                // Compares the visible bottom, in content coordinates, with the content height.
                // Screen 2000, spacing 100 and t 1000 give 2800 > 2500 + 200, so the bottom
                // background is hidden once the end of the content is visible.
                if (Utils.getScreenHeight() - PuzzleUtils.getLargeSpacing() * 2 + t > puzzleHeight + toolAreaHeight) {
                    if (bottomBgVisListener != null) {
                        bottomBgVisListener.onBottomBgVisibilityChanged(false);
                    }
                } else {
                    if (bottomBgVisListener != null) {
                        bottomBgVisListener.onBottomBgVisibilityChanged(true);
                    }
                }
            }
            if (puzzleInfo != null) {
                puzzleInfo.applyScroll(t, false);
            }
            if (puzzleView != null) {
                puzzleView.setScrolly(t);
            }
            DrawLabelHelper.getInstance().setTopMargin(t);
        }
    };

    /**
     * In model 16388 with more than one template, chooses the page for the side buttons and places
     * the column beside it. With one template the column is hidden.
     */
    private CustomScrollView.OnScrollStopListener scrollStopListener = new CustomScrollView.OnScrollStopListener() {
        @Override
        public void onScrollStop(int t) {
            if (model == 16388 && puzzleInfo != null) {
                List<PuzzleData> puzzleDatas = puzzleInfo.getPuzzleDatas();
                int size = puzzleDatas.size();
                if (size > 1) {
                    int baseline = Utils.getScreenHeight() / 2 + t;
                    // Scanning runs from the last template upward and stops at the first match, so
                    // the highest index whose bottom is far enough above the screen bottom wins.
                    for (int i = size - 1; i >= 0; i--) {
                        if (i >= 1) {
                            TemplateInfo templateInfo = puzzleDatas.get(i).getTemplateInfo();
                            if (templateInfo == null || templateInfo.getRect() == null) {
                                continue;
                            }
                            Rect rect = templateInfo.getRect();
                            // Gap between the template's on-screen bottom and the screen bottom,
                            // minus spacing and margin. With screen 2000, bottom 2600 and t 1000
                            // the bottom sits at 1600, and 2000 - 1600 - 100 - 40 = 260.
                            int nColorBarBottomY = Utils.getScreenHeight() - (rect.bottom - t)
                                    - PuzzleUtils.getLargeSpacing() - PuzzleUtils.getPuzzleMargin();
                            // The template is chosen only when that gap is larger than the cached
                            // size; if none qualifies, the column keeps the INVISIBLE state set at
                            // scroll start.
                            if (nColorBarBottomY > PuzzleUtils.getCachedSize()) {
                                selectedIndex = i;
                                if (sideButtonLayout != null) {
                                    sideButtonLayout.setVisibility(View.VISIBLE);
                                }
                                // With two templates only replace is shown. With more, the second
                                // page can only move down and the last can only move up.
                                if (i == 1) {//首个可移动页,不能上移
                                    if (puzzleDatas.size() < 3) {
                                        replaceTemplateButton.setVisibility(View.VISIBLE);
                                        moveDownButton.setVisibility(View.GONE);
                                        moveUpButton.setVisibility(View.GONE);
                                        // The column is 92 px tall for one button, 213 for two (92
                                        // + 29 + 92) and 334 for three. It is offset from the
                                        // template's on-screen top by half the absolute height
                                        // difference: top 500, t 300, height 600 and 213 give 200
                                        // + 193 = 393.
                                        sideButtonLayout.setTranslationY(rect.top - t + (rect.height() > Utils.dpToPx(92) ? rect.height() - Utils.dpToPx(92) : Utils.dpToPx(92) - rect.height()) / 2);
                                    } else {
                                        replaceTemplateButton.setVisibility(View.VISIBLE);
                                        moveDownButton.setVisibility(View.VISIBLE);
                                        moveUpButton.setVisibility(View.GONE);
                                        sideButtonLayout.setTranslationY(rect.top - t + (rect.height() > Utils.dpToPx(213) ? rect.height() - Utils.dpToPx(213) : Utils.dpToPx(213) - rect.height()) / 2);
                                    }
                                } else if (i == size - 1) {//最后一页,不能下移
                                    if (puzzleDatas.size() < 3) {
                                        replaceTemplateButton.setVisibility(View.VISIBLE);
                                        moveDownButton.setVisibility(View.GONE);
                                        moveUpButton.setVisibility(View.GONE);
                                        sideButtonLayout.setTranslationY(rect.top - t + (rect.height() > Utils.dpToPx(92) ? rect.height() - Utils.dpToPx(92) : Utils.dpToPx(92) - rect.height()) / 2);
                                    } else {
                                        replaceTemplateButton.setVisibility(View.VISIBLE);
                                        moveDownButton.setVisibility(View.GONE);
                                        moveUpButton.setVisibility(View.VISIBLE);
                                        sideButtonLayout.setTranslationY(rect.top - t + (rect.height() > Utils.dpToPx(213) ? rect.height() - Utils.dpToPx(213) : Utils.dpToPx(213) - rect.height()) / 2);
                                    }
                                } else {
                                    replaceTemplateButton.setVisibility(View.VISIBLE);
                                    moveDownButton.setVisibility(View.VISIBLE);
                                    moveUpButton.setVisibility(View.VISIBLE);
                                    // Any page between the second and the last can move both ways,
                                    // so all three buttons show and the 334 column height is used.
                                    sideButtonLayout.setTranslationY(rect.top - t + (rect.height() > Utils.dpToPx(334) ? rect.height() - Utils.dpToPx(334) : Utils.dpToPx(334) - rect.height()) / 2);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    if (sideButtonLayout != null) {
                        sideButtonLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Drives the bottom background at the scroll extremes in the scrolling models: it is hidden at
     * the bottom and shown again at the top.
     */
    private CustomScrollView.OnBorderListener borderListener = new CustomScrollView.OnBorderListener() {
        @Override
        public void onBottom() {
            if (model == 16387 || model == 16388) {
                if (bottomBgVisListener != null) {
                    bottomBgVisListener.onBottomBgVisibilityChanged(false);
                }
            }
        }

        @Override
        public void onTop() {
            if (model == 16387 || model == 16388) {
                if (bottomBgVisListener != null) {
                    bottomBgVisListener.onBottomBgVisibilityChanged(true);
                }
            }
        }

        @Override
        public void onMiddle() {
        }

        // Both the side column and the tool bar hide as soon as scrolling starts. Only the
        // scroll-stop handler shows the column again, at its new position.
        @Override
        public void onScrollStart() {
            if (sideButtonLayout != null) {
                sideButtonLayout.setVisibility(View.INVISIBLE);
            }
            if (toolBar != null) {
                toolBar.setLocation(null, false, -1);
            }
        }
    };

    public void setBlankClickListener(BlankClickListener blankClickListener) {
        this.blankClickListener = blankClickListener;
    }

    public void setPuzzleBottomBgVisListener(PuzzleBottomBgVisListener listener) {
        this.bottomBgVisListener = listener;
    }

    /**
     * With a rectangle only that region of the canvas is redrawn; otherwise the whole canvas is.
     */
    public void invalidatePuzzle(Rect rect) {
        if (puzzleView != null && rect != null) {
            puzzleView.invalidate(rect);
        } else {
            puzzleView.invalidate();
        }
    }

    /**
     * Sizes the canvas to the puzzle bounds, then sets the content layout's size and padding for
     * the current model and reports whether the bottom background should show.
     */
    private void layoutPuzzle() {
        if (puzzleView != null) {
            LinearLayout.LayoutParams lpPuzzle = (LinearLayout.LayoutParams) puzzleView.getLayoutParams();
            if (lpPuzzle != null) {
                lpPuzzle.width = puzzleWidth;
                lpPuzzle.height = puzzleHeight;
                puzzleView.setLayoutParams(lpPuzzle);
            }
        }
        if (contentLayout != null) {
            LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
            int trasSize;
            if (lp != null) {
                if (model == 16388) {
                    lp.width = Utils.getScreenWidth();
                    // The add row shows only when PuzzleUtils does not report low memory for the
                    // current height and pages, and it then adds one toolbar height.
                    int addSize = PuzzleUtils.isMemoryLow(puzzleHeight, puzzleInfo.getPuzzleDatas()) ? 0 : PuzzleUtils.getToolbarHeight();
                    if (addSize > 0) {
                        addPageLayout.setVisibility(VISIBLE);
                    } else {
                        addPageLayout.setVisibility(GONE);
                    }
                    // The remove row shows only while there is more than one template, so the last
                    // remaining page cannot be removed.
                    int removeSize = puzzleInfo.getPuzzleDatas().size() > 1 ? PuzzleUtils.getToolbarHeight() : 0;
                    if (removeSize > 0) {
                        removePageLayout.setVisibility(VISIBLE);
                    } else {
                        removePageLayout.setVisibility(GONE);
                    }
                    trasSize = addSize + removeSize;
                    // Stored for the scroll listener's end-of-content test and for the scroll
                    // after adding a page.
                    toolAreaHeight = trasSize;
                    lp.height = puzzleHeight + trasSize;
                    // trasSize is reused as the side padding that centres the puzzle, e.g. (1080 -
                    // 960) / 2 = 60 on each side.
                    trasSize = (Utils.getScreenWidth() - puzzleWidth) / 2;
                    contentLayout.setPadding(trasSize, PuzzleUtils.getPuzzleMargin(), trasSize, PuzzleUtils.getCachedSize());
                    contentLayout.setLayoutParams(lp);
                } else {
                    int paddingW = (Utils.getScreenWidth() - puzzleWidth) / 2;
                    // Other models centre the puzzle vertically in the space left after spacing
                    // and cached size: (2000 - 1400 - 100 - 200) / 2 = 150, never less than the
                    // puzzle margin.
                    int paddingH = (Utils.getScreenHeight() - puzzleHeight - PuzzleUtils.getLargeSpacing() - PuzzleUtils.getCachedSize()) / 2;
                    if (paddingH < PuzzleUtils.getPuzzleMargin()) {
                        paddingH = PuzzleUtils.getPuzzleMargin();
                    }
                    addPageLayout.setVisibility(GONE);
                    removePageLayout.setVisibility(GONE);
                    lp.width = Utils.getScreenWidth();
                    lp.height = puzzleHeight;
                    // The bottom padding also adds the cached size, matching the space taken from
                    // the height above.
                    contentLayout.setPadding(paddingW, paddingH, paddingW, paddingH + PuzzleUtils.getCachedSize());
                    contentLayout.setLayoutParams(lp);
                }
            }
            if (model == 16387 || model == 16388) {
                // The bottom background shows when the content is taller than the screen less the
                // cached size, spacing and two margins. Non-scrolling models always hide it.
                if (lp.height > Utils.getScreenHeight() - PuzzleUtils.getCachedSize() - PuzzleUtils.getLargeSpacing() - PuzzleUtils.getPuzzleMargin() * 2) {
                    if (bottomBgVisListener != null) {
                        bottomBgVisListener.onBottomBgVisibilityChanged(true);
                    }
                } else {
                    if (bottomBgVisListener != null) {
                        bottomBgVisListener.onBottomBgVisibilityChanged(false);
                    }
                }
            } else {
                if (bottomBgVisListener != null) {
                    bottomBgVisListener.onBottomBgVisibilityChanged(false);
                }
            }
        }
    }

    /**
     * Builds every child once. The scroll view holds the vertical content, which holds the canvas,
     * then the remove row, then the add row. Tool bar, side column, label popup and sound tip are
     * added later, so they draw above the scroll view.
     */
    private void initViews() {
        LayoutParams lpMain = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpMain.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        scrollView = new CustomScrollView(context);
        // Scroll speed is set to 2 and over-scroll glow, fading edges and the scroll bar are
        // turned off.
        scrollView.setScrollVelocityY(2);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setFadingEdgeLength(0);
        scrollView.setVerticalScrollBarEnabled(false);
        // All three listeners are attached before any content exists, so the first scroll event
        // already reaches them.
        scrollView.setBorderListener(borderListener);
        scrollView.setScrollListener(scrollListener);
        scrollView.setOnScrollStopListener(scrollStopListener);
        addView(scrollView, lpMain);

        contentLayout = new LinearLayout(context);
        // Taps that reach the content layout itself, beside or below the canvas, are sent to
        // blankClickListener.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//容器部分点击
                if (blankClickListener != null) {
                    blankClickListener.onBlankClick();
                }
            }
        });
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        //设置填充模式,由于内部元素宽高固定,这里可以用WRAP_CONTENT
        LayoutParams lpContent = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scrollView.addView(contentLayout, lpContent);

        puzzleView = new PuzzleView(context);
        LinearLayout.LayoutParams lpPuzzle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(puzzleView, lpPuzzle);

        // Both page rows are 70 dp tall and start GONE; layoutPuzzle decides when they show.
        LinearLayout.LayoutParams lpRemove = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(70));
        removePageLayout = new RelativeLayout(context);
        removePageLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.template_add_remove_line));
        removePageLayout.setVisibility(View.GONE);
        contentLayout.addView(removePageLayout, lpRemove);
        RelativeLayout.LayoutParams lpRemovePageButton = new RelativeLayout.LayoutParams(Utils.dpToPx(37), Utils.dpToPx(37));
        lpRemovePageButton.addRule(RelativeLayout.CENTER_IN_PARENT);
        removePageButton = new Button(context);
        removePageButton.setBackgroundResource(R.drawable.template_remove_selector);
        removePageLayout.addView(removePageButton, lpRemovePageButton);
        // The row and its centred 37 dp button share one listener, so a tap anywhere on the row
        // counts as one click.
        removePageLayout.setOnClickListener(toolClickListener);
        removePageButton.setOnClickListener(toolClickListener);

        LinearLayout.LayoutParams lpAdd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(70));
        addPageLayout = new RelativeLayout(context);
        addPageLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.template_add_remove_line));
        contentLayout.addView(addPageLayout, lpAdd);
        addPageLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lpAddPageButton = new RelativeLayout.LayoutParams(Utils.dpToPx(37), Utils.dpToPx(37));
        lpAddPageButton.addRule(RelativeLayout.CENTER_IN_PARENT);
        addPageButton = new Button(context);
        addPageButton.setBackgroundResource(R.drawable.template_add_selector);
        addPageLayout.addView(addPageButton, lpAddPageButton);
        addPageLayout.setOnClickListener(toolClickListener);
        addPageButton.setOnClickListener(toolClickListener);

        toolBar = new PuzzleToolBar(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(toolBar, lp);

        sideButtonLayout = new LinearLayout(getContext());
        sideButtonLayout.setOrientation(LinearLayout.VERTICAL);
        // The side column is 92 dp wide with right gravity; its right margin is set in
        // updateLayout.
        LayoutParams sideButtonLp = new LayoutParams(Utils.dpToPx(92), LayoutParams.WRAP_CONTENT);
        sideButtonLp.gravity = Gravity.RIGHT;
        addView(sideButtonLayout, sideButtonLp);

        LinearLayout.LayoutParams replaceLp = new LinearLayout.LayoutParams(Utils.dpToPx(92), Utils.dpToPx(92));
        replaceTemplateButton = new EffectiveImageButton(context);
        replaceTemplateButton.setImageResource(R.drawable.template_replace_btn);
        replaceTemplateButton.setOnClickListener(toolClickListener);
        sideButtonLayout.addView(replaceTemplateButton, replaceLp);

        LinearLayout.LayoutParams upLp = new LinearLayout.LayoutParams(Utils.dpToPx(92), Utils.dpToPx(92));
        // The 29 dp gaps between 92 dp buttons produce the 213 and 334 column heights used in the
        // scroll-stop placement.
        upLp.topMargin = Utils.dpToPx(29);
        moveUpButton = new EffectiveImageButton(context);
        moveUpButton.setImageResource(R.drawable.template_upwnwards_btn);
        moveUpButton.setOnClickListener(toolClickListener);
        sideButtonLayout.addView(moveUpButton, upLp);

        LinearLayout.LayoutParams downLp = new LinearLayout.LayoutParams(Utils.dpToPx(92), Utils.dpToPx(92));
        downLp.topMargin = Utils.dpToPx(29);
        moveDownButton = new EffectiveImageButton(context);
        moveDownButton.setImageResource(R.drawable.template_downwards_btn);
        moveDownButton.setOnClickListener(toolClickListener);
        sideButtonLayout.addView(moveDownButton, downLp);

        sideButtonLayout.setVisibility(View.INVISIBLE);

        LayoutParams labelEditLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelEditLayout = new RelativeLayout(getContext());
        labelEditLayout.setVisibility(View.INVISIBLE);
        // Clickable so taps on the popup's empty area are taken here and not passed to the canvas
        // below.
        labelEditLayout.setClickable(true);
        addView(labelEditLayout, labelEditLayoutParams);

        LinearLayout buttonContainer = new LinearLayout(getContext());
        RelativeLayout.LayoutParams buttonContainerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setBackgroundResource(R.drawable.puzzle_label_edit_btn_bg);
        buttonContainerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonContainerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        labelEditLayout.addView(buttonContainer, buttonContainerLayoutParams);

        LinearLayout linearLayoutDel = new LinearLayout(getContext());
        LinearLayout.LayoutParams buttonDelLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        linearLayoutDel.setGravity(Gravity.CENTER);
        linearLayoutDel.setOrientation(LinearLayout.VERTICAL);
        buttonContainer.addView(linearLayoutDel, buttonDelLayoutParam);

        labelDeleteButton = new EffectiveImageButton(getContext());
        labelDeleteButton.setButtonImage(R.drawable.puzzle_label_del, R.drawable.puzzle_label_del_hover);
        labelDeleteButton.setOnClickListener(toolClickListener);
        linearLayoutDel.addView(labelDeleteButton);

        LinearLayout linearLayoutEdit = new LinearLayout(getContext());
        LinearLayout.LayoutParams buttonEditLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        linearLayoutEdit.setGravity(Gravity.CENTER);
        linearLayoutEdit.setOrientation(LinearLayout.VERTICAL);
        buttonContainer.addView(linearLayoutEdit, buttonEditLayoutParam);

        labelEditButton = new EffectiveImageButton(getContext());
        labelEditButton.setButtonImage(R.drawable.puzzle_label_edit, R.drawable.puzzle_label_edit_hover);
        labelEditButton.setOnClickListener(toolClickListener);
        linearLayoutEdit.addView(labelEditButton);

        LayoutParams soundTipLayoutParams = new LayoutParams(Utils.dpToPx(208), Utils.dpToPx(74));
        soundTipLayoutParams.topMargin = Utils.dpToPx(38);
        soundTipLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        soundTipLayout = new RelativeLayout(getContext());
        addView(soundTipLayout, soundTipLayoutParams);
        // Rounded, partly transparent black background with a 45 dp corner radius.
        soundTipLayout.setBackground(DrawableUtils.createAllCornersDrawable(0x9E000000, Utils.dpToPx(45)));
        soundTipLayout.setVisibility(View.GONE);

        RelativeLayout.LayoutParams textLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        soundTipText = new TextView(getContext());
        soundTipLayout.addView(soundTipText, textLayoutParam);
        soundTipText.setText(R.string.puzzle_video_close_sound_tip);
        soundTipText.setTextColor(Color.WHITE);
        soundTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        //注册标签选中回调
        DrawLabelHelper.getInstance().setCallback(new DrawLabelHelper.Callback() {
            @Override
            public void onLabelLongPress(Rect rect) {
                positionLabelEditLayout(rect);
            }

            @Override
            public void onLabelCleared() {
                hideLabelEditLayout();
            }
        });
    }

    /**
     * Places the edit popup centred above a long-pressed label and clamps it to the screen; a null
     * rect changes nothing.
     */
    private void positionLabelEditLayout(Rect rect) {
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (rect != null) {
            labelEditLayout.setVisibility(VISIBLE);

            // The label rect is relative to the canvas, so the canvas offset is added. The popup's
            // current width centres it over the label.
            params.leftMargin = puzzleView.getLeft() + rect.left
                    + (rect.width() - labelEditLayout.getWidth()) / 2;
            // The top is raised by 0.98 of the label's height above the label and reduced by the
            // scroll offset to get frame coordinates.
            params.topMargin = puzzleView.getTop() + rect.top
                    - (int) (rect.height() * 0.98f) - scrollView.getScrollY();
            if (params.leftMargin < 0) {
                params.leftMargin = 0;
            }
            if (params.leftMargin > Utils.getScreenWidth() - labelEditLayout.getWidth()) {
                params.leftMargin = Utils.getScreenWidth() - labelEditLayout.getWidth();
            }
            // If that would put the popup above the canvas top, it is placed under the label
            // instead, at the label's bottom.
            if (params.topMargin < puzzleView.getTop()) {
                params.topMargin = puzzleView.getTop() + rect.top + rect.height() - scrollView.getScrollY();
            }

            labelEditLayout.setLayoutParams(params);
        }
    }

    /**
     * The popup is hidden with INVISIBLE, not GONE.
     */
    private void hideLabelEditLayout() {
        if (labelEditLayout.getVisibility() == View.VISIBLE) {
            labelEditLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Shows the open-sound or closed-sound message and hides it one second later. A second call
     * within that second cancels the pending hide, so the timer starts again.
     */
    public void showSoundTip(boolean on) {
        if (on) {
            soundTipText.setText(R.string.puzzle_video_open_sound_tip);
        } else {
            soundTipText.setText(R.string.puzzle_video_close_sound_tip);
        }

        handler.removeCallbacks(hideSoundTipTask);
        soundTipLayout.setVisibility(VISIBLE);
        handler.postDelayed(hideSoundTipTask = new Runnable() {
            @Override
            public void run() {
                soundTipLayout.setVisibility(GONE);
                hideSoundTipTask = null;
            }
        }, 1000);
    }
}

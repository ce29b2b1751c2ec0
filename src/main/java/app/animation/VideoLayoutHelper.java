/*
 * Positions classroom video tiles inside a RelativeLayout by rewriting each tile root's existing
 * RelativeLayout.LayoutParams in place. There are three arrangements: two tiles on either side of
 * a v_center anchor, a main layout with an optional enlarged first tile and up to twelve cells in
 * columns at the left and right edges, and a 3×3 grid around the first tile. Each arrangement
 * first runs resetItemLayout on every tile, because the params objects are reused from call to
 * call and would otherwise keep rules, margins and ids from the previous arrangement. Sizes come
 * from the caller's width and height ratio, and list order alone decides each tile's slot.
 */
package app.animation;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavero.room.YSRoomInterface;
import com.welvinor.module_class_room.R;

import java.util.ArrayList;

import app.classroom.RoomLessonController;
import app.util.DensityUtils;
import classroom.view.VideoTileView;

public class VideoLayoutHelper {

    /**
     * Sizes every tile to just under half the parent width and derives the height from the ratio.
     * With 6dp = 18px the padding is 36px, so a 1000px parent and a 4:3 ratio give w = 500 - 72 =
     * 428 and h = 3 * 428 / 4 = 321. Index 0 is placed left of the v_center view and index 1 right
     * of it. Later tiles get the size and margins but no horizontal rule. Each tile root must
     * already hold RelativeLayout.LayoutParams, or the cast throws.
     */
    public static void layoutPairVideos(Context ctx, ArrayList<VideoTileView> items, int parentWidth, int wRatio, int hRatio) {
        if (items.size() == 0) {
            return;
        }

        int oneItemMargin = DensityUtils.dpToPx(6);
        int padding = oneItemMargin * 2;

        int w = parentWidth / 2 - padding * 2;
        // Integer division truncates, so the height can fall up to a pixel short of the exact
        // ratio.
        int h = hRatio * w / wRatio;


        for (int i = 0; i < items.size(); i++) {

            VideoTileView item = items.get(i);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item.root.getLayoutParams();
            // Resetting first keeps rules from another arrangement, such as CENTER_IN_PARENT, from
            // combining with the LEFT_OF or RIGHT_OF set below.
            resetItemLayout(item, lp);

            lp.width = w;
            lp.height = h;

            lp.leftMargin = oneItemMargin;
            lp.topMargin = oneItemMargin;
            lp.bottomMargin = oneItemMargin;
            lp.rightMargin = oneItemMargin;

            if (i == 0) {
                lp.addRule(RelativeLayout.LEFT_OF, R.id.v_center);
            } else if (i == 1) {
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.v_center);
            }
            lp.addRule(RelativeLayout.ALIGN_TOP);
            item.root.setLayoutParams(lp);
        }
    }

    /**
     * The layout depends on whether any tile has role 0 (a teacher). In that case index 0 becomes the large
     * tile and the rest shift one slot down the placement table. Tiles past the last listed index
     * keep only ALIGN_PARENT_TOP and zero margins.
     */
    public static void layoutMainVideos(Context ctx, ArrayList<VideoTileView> streamList, int parentWidth, int parentHeight, int wRatio, int hRatio) {
        if (streamList.size() == 0) {
            return;
        }

        boolean bReplaceMainViewWithTeacher = false;

        // The flag is set by the role-0 tile wherever it sits in the list, but only index 0 is
        // enlarged.
        for (int i = 0; i < streamList.size(); i++) {
            VideoTileView vhView = streamList.get(i);
            if (vhView.role == 0) {
                bReplaceMainViewWithTeacher = true;
                break;
            }
        }

        // The toolbar height trims the main area only in mode 1, but it is always subtracted when
        // the row spacing topLayoutHeight is computed.
        int toolbarHeight = ctx.getResources().getDimensionPixelOffset(R.dimen.cr_class_room_toolbar_height);

        // The mode comes from the shared RoomLessonController singleton, so the result depends on
        // lesson state as well as on the arguments.
        int layoutMode = RoomLessonController.getInstance().layoutMode;

        int layoutParentHeight = parentHeight;
        // lesson mode 1 leaves room for the toolbar
        if (layoutMode == 1) {
            layoutParentHeight = layoutParentHeight - toolbarHeight;
        }


        // The main area is 16:9 of the available height. In mode 1 with parentHeight 720 and a
        // 60px toolbar, mainH = 660 and mainW = 660 * 16 / 9 = 1173 after truncation.
        int mainW = layoutParentHeight * 16 / 9; // 布局主体宽度
        int mainH = layoutParentHeight; //布局主体高度

        // Cells use the full parentHeight even in mode 1: 720 / 4 = 180 high, and with a 4:3 ratio
        // 180 * 4 / 3 = 240 wide.
        int cellH = parentHeight / 4; //单元视频高度
        int cellW = cellH * wRatio / hRatio; //单元视频宽度


        for (int i = 0; i < streamList.size(); i++) {

            VideoTileView item = streamList.get(i);

            // The enlarged tile is whichever tile is first in the list. Its final size is then
            // chosen from the room's user record, not from its own role field.
            boolean isEnlargedTile = (i == 0 && bReplaceMainViewWithTeacher);

            int w = isEnlargedTile ? mainW : cellW;
            int h = isEnlargedTile ? mainH : cellH;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item.root.getLayoutParams();
            resetItemLayout(item, lp);
            lp.width = w;
            lp.height = h;

            if (isEnlargedTile) {
                // The role is looked up through YSRoomInterface by peerId, so a user must exist
                // for that peerId. A role-0 user keeps mainW × mainH with toolbar and border
                // hidden. Anyone else gets 2.5 cells with the toolbar and border shown, so 240 ×
                // 180 becomes 600 × 450.
                if (YSRoomInterface.getInstance().getUser(item.peerId).role == 0) {
                    item.toolbar.setVisibility(View.GONE);
                    item.borderView.setVisibility(View.INVISIBLE);
                } else {
                    item.toolbar.setVisibility(View.VISIBLE);
                    item.borderView.setVisibility(View.VISIBLE);
                    lp.width = (int) (cellW * 2.5);
                    lp.height = (int) (cellH * 2.5);
                }

            } else {
                item.toolbar.setVisibility(View.VISIBLE);
                item.borderView.setVisibility(View.VISIBLE);
            }

            // These are the row tops for the side columns: the first row at topMarginOffset, the
            // second at a third of the height below the toolbar, the third at two thirds minus the
            // offset. With parentHeight 720, a 60px toolbar and 10dp = 30px, the tops are 30, 220
            // and 410.
            int topLayoutHeight = (parentHeight - toolbarHeight) / 3;
            int sideMargin = ctx.getResources().getDimensionPixelOffset(R.dimen.cr_item_video_margin_top_right);
            int topMarginOffset = DensityUtils.dpToPx(10);

            // Every tile starts anchored to the parent's top, so the top margins below are
            // measured from that edge.
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            if (bReplaceMainViewWithTeacher) {

                if (i == 0) {

                    // The enlarged tile drops ALIGN_PARENT_TOP in mode 1 or when it is shown at
                    // 2.5 cells, leaving CENTER_IN_PARENT with zero margins. A role-0 main tile
                    // outside mode 1 keeps both rules.
                    if (layoutMode == 1 || (isEnlargedTile && YSRoomInterface.getInstance().getUser(item.peerId).role != 0)) {
                        lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    }

                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    lp.setMargins(0, 0, 0, 0);
                } else if (i == 1) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.setMargins(sideMargin, topMarginOffset, 0, 0);
                } else if (i == 2) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.setMargins(0, topMarginOffset, sideMargin, 0);
                } else if (i == 3) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.setMargins(sideMargin, topLayoutHeight, 0, 0);
                } else if (i == 4) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.setMargins(0, topLayoutHeight, sideMargin, 0);
                } else if (i == 5) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.setMargins(sideMargin, topLayoutHeight * 2 - topMarginOffset, 0, 0);
                } else if (i == 6) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.setMargins(0, topLayoutHeight * 2 - topMarginOffset, sideMargin, 0);
                } else if (i == 7) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // Inner columns sit one cell further in, at sideMargin + w + sideMargin, so a
                    // gap of sideMargin separates them from the outer column. For a 240-wide cell
                    // that is 240 plus two side margins from the edge.
                    lp.setMargins(sideMargin + (w + sideMargin), topMarginOffset, 0, 0);
                } else if (i == 8) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.setMargins(0, topMarginOffset, sideMargin + (w + sideMargin), 0);
                } else if (i == 9) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.setMargins(sideMargin + (w + sideMargin), topLayoutHeight, 0, 0);
                } else if (i == 10) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.setMargins(0, topLayoutHeight, sideMargin + (w + sideMargin), 0);
                } else if (i == 11) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.setMargins(sideMargin + (w + sideMargin), topLayoutHeight * 2 - topMarginOffset, 0, 0);
                } else if (i == 12) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.setMargins(0, topLayoutHeight * 2 - topMarginOffset, sideMargin + (w + sideMargin), 0);
                }

            } else {

                // With no role-0 tile every tile is a cell. Even indices go left and odd ones
                // right, the outer columns take 0 to 5 and the inner columns 6 to 11, giving
                // twelve cells in all.
                if (i == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.setMargins(sideMargin, topMarginOffset, 0, 0);
                } else if (i == 1) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.setMargins(0, topMarginOffset, sideMargin, 0);
                } else if (i == 2) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.setMargins(sideMargin, topLayoutHeight, 0, 0);
                } else if (i == 3) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.setMargins(0, topLayoutHeight, sideMargin, 0);
                } else if (i == 4) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.setMargins(sideMargin, topLayoutHeight * 2 - topMarginOffset, 0, 0);
                } else if (i == 5) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.setMargins(0, topLayoutHeight * 2 - topMarginOffset, sideMargin, 0);
                } else if (i == 6) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.setMargins(sideMargin + (w + sideMargin), topMarginOffset, 0, 0);
                } else if (i == 7) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.setMargins(0, topMarginOffset, sideMargin + (w + sideMargin), 0);
                } else if (i == 8) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.setMargins(sideMargin + (w + sideMargin), topLayoutHeight, 0, 0);
                } else if (i == 9) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.setMargins(0, topLayoutHeight, sideMargin + (w + sideMargin), 0);
                } else if (i == 10) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.setMargins(sideMargin + (w + sideMargin), topLayoutHeight * 2 - topMarginOffset, 0, 0);
                } else if (i == 11) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.setMargins(0, topLayoutHeight * 2 - topMarginOffset, sideMargin + (w + sideMargin), 0);
                }

            }
            item.root.setLayoutParams(lp);

        }

    }

    /**
     * Arranges up to nine equal cells, parentHeight / 4 high with a ratio-derived width, as a 3×3
     * block around index 0. Index 0 is centered in the parent and carries the anchor id the others
     * refer to. In the rows above and below, LEFT_OF, ALIGN_LEFT and RIGHT_OF give the left,
     * middle and right columns. The middle row uses ALIGN_TOP with the center cell.
     */
    public static void layoutGridVideos(Context ctx, ArrayList<VideoTileView> items, int parentWidth, int parentHeight, int wRatio, int hRatio) {
        if (items.size() == 0) {
            return;
        }


        boolean bReplaceMainViewWithTeacher = false;

        for (int i = 0; i < items.size(); i++) {
            VideoTileView item = items.get(i);
            if (item.role == 0) {
                bReplaceMainViewWithTeacher = true;
                break;
            }
        }

        int cellH = parentHeight / 4; //单元视频高度
        int cellW = cellH * wRatio / hRatio; //单元视频宽度


        for (int i = 0; i < items.size(); i++) {
            VideoTileView item = items.get(i);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item.root.getLayoutParams();

            resetItemLayout(item, lp);
            lp.width = cellW;
            lp.height = cellH;

            int oneItemMargin = DensityUtils.dpToPx(6);
            if (bReplaceMainViewWithTeacher) {

                if (i == 0) {
                    // Only index 0 keeps this id. resetItemLayout sets every other tile's id to
                    // -1, which is View.NO_ID, so the rules below resolve to a single anchor view.
                    item.root.setId(R.id.cr_video_item_parent_1);

                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                    // These margins on the center cell alone create the gaps between cells.
                    // LEFT_OF, RIGHT_OF, ABOVE and BELOW place neighbours outside the center
                    // cell's margins, while ALIGN_LEFT and ALIGN_TOP line up with its edges. The
                    // neighbours keep zero margins of their own.
                    lp.leftMargin = oneItemMargin;
                    lp.topMargin = oneItemMargin;
                    lp.bottomMargin = oneItemMargin;
                    lp.rightMargin = oneItemMargin;
                } else if (i == 1) {
                    lp.addRule(RelativeLayout.LEFT_OF, R.id.cr_video_item_parent_1);
                    lp.addRule(RelativeLayout.ABOVE, R.id.cr_video_item_parent_1);
                } else if (i == 2) {

                    lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.cr_video_item_parent_1);
                    lp.addRule(RelativeLayout.ABOVE, R.id.cr_video_item_parent_1);
                } else if (i == 3) {
                    lp.addRule(RelativeLayout.RIGHT_OF, R.id.cr_video_item_parent_1);
                    lp.addRule(RelativeLayout.ABOVE, R.id.cr_video_item_parent_1);
                } else if (i == 4) {
                    lp.addRule(RelativeLayout.LEFT_OF, R.id.cr_video_item_parent_1);
                    lp.addRule(RelativeLayout.ALIGN_TOP, R.id.cr_video_item_parent_1);
                } else if (i == 5) {
                    lp.addRule(RelativeLayout.RIGHT_OF, R.id.cr_video_item_parent_1);
                    lp.addRule(RelativeLayout.ALIGN_TOP, R.id.cr_video_item_parent_1);
                } else if (i == 6) {
                    lp.addRule(RelativeLayout.BELOW, R.id.cr_video_item_parent_1);
                    lp.addRule(RelativeLayout.LEFT_OF, R.id.cr_video_item_parent_1);
                } else if (i == 7) {
                    lp.addRule(RelativeLayout.BELOW, R.id.cr_video_item_parent_1);
                    lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.cr_video_item_parent_1);
                } else if (i == 8) {
                    lp.addRule(RelativeLayout.BELOW, R.id.cr_video_item_parent_1);
                    lp.addRule(RelativeLayout.RIGHT_OF, R.id.cr_video_item_parent_1);
                }
            } else {

                if (i == 0) {
                    item.root.setId(R.id.cr_video_item_parent_1);

                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                    lp.leftMargin = oneItemMargin;
                    lp.topMargin = oneItemMargin;
                    lp.bottomMargin = oneItemMargin;
                    lp.rightMargin = oneItemMargin;

                } else if (i == 1) {
                    lp.addRule(RelativeLayout.LEFT_OF, R.id.cr_video_item_parent_1);
                    lp.addRule(RelativeLayout.ABOVE, R.id.cr_video_item_parent_1);

                } else if (i == 2) {
                    lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.cr_video_item_parent_1);
                    lp.addRule(RelativeLayout.ABOVE, R.id.cr_video_item_parent_1);

                } else if (i == 3) {
                    lp.addRule(RelativeLayout.RIGHT_OF, R.id.cr_video_item_parent_1);
                    lp.addRule(RelativeLayout.ABOVE, R.id.cr_video_item_parent_1);

                } else if (i == 4) {
                    lp.addRule(RelativeLayout.LEFT_OF, R.id.cr_video_item_parent_1);
                    lp.addRule(RelativeLayout.ALIGN_TOP, R.id.cr_video_item_parent_1);

                } else if (i == 5) {
                    lp.addRule(RelativeLayout.RIGHT_OF, R.id.cr_video_item_parent_1);
                    lp.addRule(RelativeLayout.ALIGN_TOP, R.id.cr_video_item_parent_1);

                } else if (i == 6) {
                    lp.addRule(RelativeLayout.BELOW, R.id.cr_video_item_parent_1);
                    lp.addRule(RelativeLayout.LEFT_OF, R.id.cr_video_item_parent_1);

                } else if (i == 7) {
                    lp.addRule(RelativeLayout.BELOW, R.id.cr_video_item_parent_1);
                    lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.cr_video_item_parent_1);
                } else if (i == 8) {
                    lp.addRule(RelativeLayout.BELOW, R.id.cr_video_item_parent_1);
                    lp.addRule(RelativeLayout.RIGHT_OF, R.id.cr_video_item_parent_1);

                }
            }

            // Indices above 8 reach this point with a size but no position rule, so RelativeLayout
            // places them at its top-left.
            item.root.setLayoutParams(lp);


        }

    }

    /**
     * Returns a tile to a neutral state: zero margins, no id, toolbar and border visible, and none
     * of the placement rules the layout methods add. Width and height are left unchanged, so
     * callers set them afterwards. Changes go into the passed params object, and the caller
     * applies them with setLayoutParams. The id reset matters because layoutGridVideos finds its
     * center cell by id.
     */
    public static void resetItemLayout(VideoTileView item, RelativeLayout.LayoutParams p) {
        p.leftMargin = 0;
        p.topMargin = 0;
        p.bottomMargin = 0;
        p.rightMargin = 0;
        item.root.setId(-1);
        item.toolbar.setVisibility(View.VISIBLE);
        item.borderView.setVisibility(View.VISIBLE);

        p.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        p.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.removeRule(RelativeLayout.CENTER_IN_PARENT);

        p.removeRule(RelativeLayout.ABOVE);
        p.removeRule(RelativeLayout.BELOW);
        p.removeRule(RelativeLayout.LEFT_OF);
        p.removeRule(RelativeLayout.RIGHT_OF);

        p.removeRule(RelativeLayout.ALIGN_LEFT);
        p.removeRule(RelativeLayout.ALIGN_TOP);
        p.removeRule(RelativeLayout.ALIGN_RIGHT);
        p.removeRule(RelativeLayout.ALIGN_BOTTOM);
        p.removeRule(RelativeLayout.ALIGN_LEFT);

    }
}

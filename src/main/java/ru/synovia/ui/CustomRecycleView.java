/*
 * A horizontal RecyclerView that snaps items into place after the finger lifts. The touch listener
 * records whether the finger is up. The scroll listener tracks the scroll state and, during a
 * fling that follows the lift, issues one smoothScrollBy toward a neighbouring item. When a drag
 * ends with no fling, setItemAfterDragging aligns the nearest item or scrolls to the last one.
 * Every visible view holder is cast to BrandsRecycleAdapter.ViewHolder.
 */
package ru.synovia.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.synovia.adapter.BrandsRecycleAdapter;

import trikita.log.Log;

public class CustomRecycleView extends RecyclerView {


    private boolean isUp = false;

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                isUp = true;
            }


            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                isUp = false;
            }

            // Returns false so the RecyclerView still handles the touch itself.
            return false;
        }
    };



    OnScrollListener onScrollListener = new OnScrollListener() {

        private int state;
        private boolean isSettingPosition = false;


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


            // A new drag clears the guard so the next fling can snap again.
            if (state == SCROLL_STATE_DRAGGING) isSettingPosition = false;

            if (!isUp) return;
            // smoothScrollBy produces more onScrolled calls in the settling state, and this guard
            // keeps it to one snap per fling.
            if (isSettingPosition) return;

            // после отпускания пальца докручиваем до соседнего элемента
            if (state == SCROLL_STATE_SETTLING) {

                isSettingPosition = true;

                LinearLayoutManager layoutManager = ((LinearLayoutManager) getLayoutManager());
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                int firstPosition = layoutManager.findFirstVisibleItemPosition();

                float firstThemeX = ((BrandsRecycleAdapter.ViewHolder) findViewHolderForLayoutPosition(firstPosition)).rootView.getX();
                float lastThemeX = ((BrandsRecycleAdapter.ViewHolder) findViewHolderForLayoutPosition(lastPosition)).rootView.getX();

                float width = ((BrandsRecycleAdapter.ViewHolder) findViewHolderForLayoutPosition(firstPosition)).rootView.getWidth();

                // The snap assumes adjacent items of equal width. Example: first item at X -100,
                // width 300. Moving back scrolls by -400, bringing the item before it to X 0.
                // Otherwise it scrolls by -100 + 600 = 500, bringing the item two places after the
                // first to X 0.
                if (dx < 0) {

                    Log.d("->", dx, firstThemeX, width*2);
                    smoothScrollBy((int) (firstThemeX - width), 0);
                }
                else {

                    Log.d("<-", dx, lastThemeX, width);
                    smoothScrollBy((int) (firstThemeX + width * 2), 0);

                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // state still holds the previous state here, because it is updated only after these
            // checks; dragging straight to idle means no fling took place.
            if (state == SCROLL_STATE_DRAGGING && newState == SCROLL_STATE_IDLE) {
                setItemAfterDragging();
            }
            else if (newState == SCROLL_STATE_IDLE) isSettingPosition = false;

            state = newState;
        }

        private void setItemAfterDragging() {

            final LinearLayoutManager layoutManager = ((LinearLayoutManager) getLayoutManager());
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();

            float firstThemeX = ((BrandsRecycleAdapter.ViewHolder) findViewHolderForLayoutPosition(firstPosition)).rootView.getX();

            // getWidth()/2 is integer division, so a width of 301 gives 150.
            float halfWidth = ((BrandsRecycleAdapter.ViewHolder) findViewHolderForLayoutPosition(firstPosition)).rootView.getWidth()/2;

            // When the last item is visible, the list scrolls to it so the end stays aligned.
            if (lastPosition == getAdapter().getItemCount() -1) {

                smoothScrollToPosition(lastPosition);

            } else {

                // Example: width 300, first item at X -200. Since 200 > 150, it scrolls by 100 and
                // the next item lands at X 0. At X -100 it scrolls by -100 and the first item
                // returns to X 0.
                if (Math.abs(firstThemeX) > halfWidth) {

                    smoothScrollBy((int) (firstThemeX + halfWidth * 2), 0);
                }
                else {

                    smoothScrollBy((int) firstThemeX, 0);
                }
            }
        }
    };

    /**
     * All three constructors attach both listeners and install a horizontal CustomLayoutManager.
     */
    public CustomRecycleView(Context context) {
        super(context);

        addOnScrollListener(onScrollListener);
        setOnTouchListener(onTouchListener);
        setHasFixedSize(true);
        CustomLayoutManager customLayoutManager = new CustomLayoutManager(context);
        customLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(customLayoutManager);
    }

    public CustomRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(onScrollListener);
        setOnTouchListener(onTouchListener);
        setHasFixedSize(true);
        CustomLayoutManager customLayoutManager = new CustomLayoutManager(context);
        customLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(customLayoutManager);

    }

    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(onScrollListener);
        setOnTouchListener(onTouchListener);
        setHasFixedSize(true);
        CustomLayoutManager customLayoutManager = new CustomLayoutManager(context);
        customLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(customLayoutManager);

    }

}

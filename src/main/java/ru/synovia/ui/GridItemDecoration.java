/*
 * Adds top offsets, in pixels, to the first items of a grid. The type string chooses the rule and
 * countColumns sets how many items it affects. Every other offset stays 0.
 */
package ru.synovia.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    public static final String BRANDS = "brands";
    public static final String BRAND_PART = "brand part";
    public static final String BRAND_SEVERAL = "brand several";
    public static final String BRAND_SERIAL = "brand serial";
    private int countColumns;
    private int widthHeader;
    private String type;

    public GridItemDecoration(
            int countColumns,
            int widthHeader,
            String type) {

        this.countColumns = countColumns;
        this.widthHeader = widthHeader;
        this.type = type;
    }

    public GridItemDecoration(
            int countColumns, String type) {

        this.countColumns = countColumns;
        this.type = type;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int itemPosition = parent.getChildPosition(view);

        // Switching on a null type throws NullPointerException.
        switch (type) {

            case BRANDS:

                // Example: with 3 columns, positions 0 to 2 get 18.
                if (itemPosition < countColumns) {

                    outRect.top = 18;
                }

                break;

            case BRAND_PART:

                if (itemPosition == 0) {

                    outRect.top = 18;
                }
                break;

            case BRAND_SEVERAL:

                // Covers one position fewer than the column count.
                if (itemPosition < countColumns - 1) {

                    outRect.top = 18;
                }
                break;

            case BRAND_SERIAL:

                // With 12 or 10 columns only position 0 is changed here. Positions 1 to
                // countColumns then get 10 on later calls. With 5 columns, positions 1 to 5 get 1
                // and position 0 gets nothing. With any other count, positions 1 to countColumns
                // get 10.
                if (itemPosition == 0 && countColumns == 12) {

                    outRect.top = 24;
                    return;
                }

                else if (itemPosition == 0 && countColumns == 10) {

                    outRect.top = 24;
                    return;
                }

                if (countColumns == 5) {

                    if (itemPosition > 0 && itemPosition - 1 < countColumns) {

                        outRect.top = 1;
                    }
                    return;
                }

                if (itemPosition > 0 && itemPosition - 1 < countColumns) {

                    outRect.top = 10;
                }

                break;
        }
    }
}

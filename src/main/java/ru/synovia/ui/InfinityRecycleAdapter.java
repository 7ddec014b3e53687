package ru.synovia.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrovia.russiatv1.R;

import java.util.List;

import ru.synovia.utils.Utils;

/**
 * Base of the paged lists: an optional header row, the items and one footer row that shows a
 * spinner while more items are expected, or the load error with a retry button.
 * View types: 2 header, 1 item, 0 footer.
 */
public abstract class InfinityRecycleAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;

    protected Activity mActivity;
    protected List<T> dataList;
    protected boolean haveHeader;
    protected OnClickItem<T> onClickItem;
    private Reload reload;
    private OnInternetErrorListener onInternetErrorListener;
    /**
     * 0 until set, so the footer shows no spinner before the first server size arrives.
     */
    private int serverListSize;
    private boolean isError;
    private boolean isTimeoutException;

    public InfinityRecycleAdapter(Activity activity, List<T> dataList, boolean haveHeader, Reload reload) {
        this.mActivity = activity;
        this.dataList = dataList;
        this.haveHeader = haveHeader;
        this.reload = reload;
    }

    public abstract RecyclerView.ViewHolder getViewHolderItem(ViewGroup parent);

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(ViewGroup parent);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) return getHeaderViewHolder(parent);
        if (viewType == TYPE_ITEM) return getViewHolderItem(parent);
        // Any type other than header or item, that is 0, gets the footer.
        return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer, parent, false));
    }

    @Override
    public int getItemCount() {
        // The footer row is always counted, so even an empty list shows the spinner or the error.
        return dataList.size() + (haveHeader ? 1 : 0) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (haveHeader && position == 0) return TYPE_HEADER;
        // Positions past the items map to the footer. With a header, position 1 is the first item.
        return position - (haveHeader ? 1 : 0) < dataList.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    /**
     * The server size counts the rows before the footer, header included (FIfaFragment adds one
     * for its header), so the spinner shows while there are fewer rows than that.
     */
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FooterViewHolder footer = (FooterViewHolder) holder;
        if (isError) {
            String message = mActivity.getString(isTimeoutException ? R.string.load_timeout : R.string.load_error);
            // Checked at each bind, so the hint follows the connection as it is when the footer is
            // bound.
            if (!Utils.isInternetOn(mActivity))
                message += "\n" + mActivity.getString(R.string.check_internet);
            footer.message.setText(message);
            // A new listener on each bind. The click clears the error and shows the spinner at
            // once, before reload answers.
            footer.retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isError = false;
                    footer.show(true, false);
                    if (reload != null) reload.onReload();
                }
            });
            footer.show(false, true);
        } else {
            // Header, 19 items, server size 21: 20 < 21, so the spinner shows. At 20 items, 21 <
            // 21 fails and the footer is blank.
            footer.show(dataList.size() + (haveHeader ? 1 : 0) < serverListSize, false);
        }
    }

    public void setOnItemClick(OnClickItem<T> onClickItem) {
        this.onClickItem = onClickItem;
    }

    public void setOnInternetErrorListener(OnInternetErrorListener listener) {
        this.onInternetErrorListener = listener;
    }

    /**
     * Appends without notifying; a null list (offline or not modified) is ignored.
     */
    public void addItems(List<T> items) {
        if (items != null) dataList.addAll(items);
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * error(false, false) clears the error. An error while the list is still empty is also passed
     * to the internet error listener, which shows the full-screen message.
     */
    public void error(boolean isUnknownHostException, boolean isTimeoutException) {
        // A timeout alone is also an error; the timeout flag only picks the message. Nothing is
        // notified, so the footer shows the new state only when it is bound again.
        this.isError = isUnknownHostException || isTimeoutException;
        this.isTimeoutException = isTimeoutException;
        if (isError && dataList.isEmpty() && onInternetErrorListener != null)
            onInternetErrorListener.onInternetErrorListener();
    }

    public void setServerListSize(int serverListSize) {
        this.serverListSize = serverListSize;
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        private final View progress;
        private final View error;
        private final TextView message;
        private final View retry;

        FooterViewHolder(View v) {
            super(v);
            progress = v.findViewById(R.id.footer_progress);
            error = v.findViewById(R.id.footer_error);
            message = (TextView) v.findViewById(R.id.footer_message);
            retry = v.findViewById(R.id.footer_retry);
        }

        /**
         * Both false leaves the footer row blank, the state once every server row is shown.
         */
        void show(boolean showProgress, boolean showError) {
            progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            error.setVisibility(showError ? View.VISIBLE : View.GONE);
        }
    }

    public interface Reload {
        void onReload();
    }

    public interface OnClickItem<T> {
        void onClickItem(T item);
    }

    public interface OnInternetErrorListener {
        void onInternetErrorListener();
    }
}

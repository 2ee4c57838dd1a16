/*
 * Shows news articles as cards with title, summary, category, author and a relative time, and
 * loads each thumbnail on a new background thread. Tapping the title, summary or image reports the
 * bound position, as does a long press, while the action button, shown only when the article has
 * an ACTION, reports the article itself. addItem, removeItem and restoreItem change the list given
 * to the constructor and send the matching item-level notifications.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.NewsArticles;

public class RecyclerNewsArticleAdapter extends RecyclerView.Adapter<GridNewsCardHolder> {
    private final List<NewsArticles> feedItemList;
    private ClickListener clickListener;

    public RecyclerNewsArticleAdapter(List<NewsArticles> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @Override
    public GridNewsCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_card, parent, false);
        return new GridNewsCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GridNewsCardHolder customViewHolder, final int i) {
        try {
            NewsArticles mObj = feedItemList.get(i);
            customViewHolder.newsTitle.setText(Utils.fromHtml(mObj.TITLE));
            customViewHolder.newsDescription.setText(Utils.fromHtml(mObj.SUMMARY));
            customViewHolder.newsCategory.setText(Utils.fromHtml(mObj.CATEGORY));
            customViewHolder.newsAuthor.setText(Utils.fromHtml("By <strong>" + mObj.AUTHOR + "</strong>"));
            // CREATED_DTO is read with the pattern yyyy/MM/dd HH:mm:ss and shown as a time-ago
            // text after an HTML character entity.
            customViewHolder.newsDTO.setText(Utils.fromHtml("&#x23F2; " + Utils.getTimeAgo(mObj.CREATED_DTO, "yyyy/MM/dd HH:mm:ss")));
            customViewHolder.itemView.setOnLongClickListener(v -> {
                clickListener.onItemLongClick(v, i);
                // Returning false leaves the long press unconsumed, so the view's own long-press
                // handling still runs.
                return false;
            });
            customViewHolder.newsTitle.setOnClickListener(v -> clickListener.onItemClick(v, i));
            customViewHolder.newsDescription.setOnClickListener(v -> clickListener.onItemClick(v, i));
            customViewHolder.newsImage.setOnClickListener(v -> clickListener.onItemClick(v, i));
            if (mObj.ACTION.isEmpty()) {
                customViewHolder.btnAct.setVisibility(View.GONE);
            } else {
                customViewHolder.btnAct.setVisibility(View.VISIBLE);
            }
            if (mObj.CATEGORY.isEmpty()) {
                customViewHolder.newsCategory.setVisibility(View.GONE);
            } else {
                customViewHolder.newsCategory.setVisibility(View.VISIBLE);
            }
            customViewHolder.btnAct.setOnClickListener(v -> clickListener.onViewClick(v, mObj));
            try {
                // The image is cleared and tagged with this article's URL before loading, so a
                // recycled holder neither shows the previous picture nor keeps an old tag.
                customViewHolder.newsImage.setImageDrawable(null);
                customViewHolder.newsImage.setTag(mObj.THUMBNAIL_URL);
                if (!mObj.THUMBNAIL_URL.isEmpty()) {
                    new Thread(() -> {
                        try {
                            // The tag check skips loading when the holder was rebound to another
                            // URL before this thread ran.
                            if (mObj.THUMBNAIL_URL.equals(customViewHolder.newsImage.getTag())) {
                                Utils.DisplayImage(customViewHolder.itemView.getContext(), mObj.THUMBNAIL_URL, customViewHolder.newsImage);
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void addItem(NewsArticles item) {
        feedItemList.add(item);
        // The new last index; for a list that held 3 items it notifies position 3.
        notifyItemInserted(feedItemList.size() - 1);
    }

    public void removeItem(int position) {
        feedItemList.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from position onward, because their click handlers captured the
        // positions they had before the removal shifted them up.
        notifyItemRangeChanged(position, feedItemList.size());
    }

    public void setOnClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void restoreItem(NewsArticles item, int position) {
        feedItemList.add(position, item);
        notifyItemInserted(position);
    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onViewClick(View view, NewsArticles object);
    }


}

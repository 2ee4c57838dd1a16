/*
 * Holds the views of a news card for a RecyclerView adapter, exposed as public final fields for
 * binding. On construction it also fixes the card's width at 300 dp, converted to pixels by
 * Utils.dpToPx, so cards keep a fixed width in a horizontal list.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;

public class GridNewsCardHolder extends RecyclerView.ViewHolder
{
    public final TextView newsTitle, newsAuthor, newsDTO, newsCategory, newsDescription;
    public final ImageView newsImage, btnAct;

    public GridNewsCardHolder(@NonNull View itemView)
    {
        super(itemView);

        int width = Utils.dpToPx(itemView.getContext(), 300);
        // The item view must already have layout parameters, meaning it was inflated against a
        // parent; otherwise lp is null and setting its width throws.
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width = width;
        itemView.setLayoutParams(lp);

        btnAct = itemView.findViewById(R.id.btnAct);
        newsTitle = itemView.findViewById(R.id.newsTitle);
        newsAuthor = itemView.findViewById(R.id.newsAuthor);
        newsDTO = itemView.findViewById(R.id.newsDTO);
        newsCategory = itemView.findViewById(R.id.newsCategory);
        newsImage = itemView.findViewById(R.id.newsImage);
        newsDescription = itemView.findViewById(R.id.newsDescription);
    }
}

package za.co.melsania.genesissystems.views.ui.secondarydisplay;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Display;
import android.widget.ImageView;
import android.widget.TextView;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;

//PRESENTATION: the customer screen of the framework's own screens (title and picture)
public class SubDisplayActivity extends Presentation {

    /**
     * Both views stay null until onCreate runs, so the update methods below silently ignore calls
     * made before the presentation is shown.
     */
    TextView lblTitle;
    ImageView imgMain;

    public void updateTitle(final Spanned newText) {
        if (lblTitle != null) {
            lblTitle.setText(newText);
        }
    }

    public void updateImageUrl(final String URL_PIC) {
        if (imgMain != null) {
            Utils.DisplayImage(getContext(), URL_PIC, imgMain);
        }
    }

    /**
     * The layout is drawn on the given Display, not on the screen of outerContext.
     */
    public SubDisplayActivity(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_display);

        lblTitle = findViewById(R.id.lblTitle);
        imgMain = findViewById(R.id.imgMain);
    }
}

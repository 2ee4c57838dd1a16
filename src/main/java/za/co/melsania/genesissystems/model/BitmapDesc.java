package za.co.melsania.genesissystems.model;

import android.graphics.Bitmap;
import java.io.Serializable;

/**
 * An image with its description and id, as the image grids and the local image store use it.
 * Text starts as "" and numbers as 0.
 */
public class BitmapDesc implements Serializable {
    public int ID;
    public String DESC = "";
    public Bitmap DATA;
}

/*
 * Plain holder for one dashboard tile: an icon resource, a title, a code, an ordering number, two
 * badge texts, click and long-click listeners, and a Runnable. There is no constructor, so Strings
 * and callbacks start as null and the ints start as 0.
 */
package za.co.melsania.genesissystems.model;

import za.co.melsania.genesissystems.control.interfaces.ItemClickListener;
import za.co.melsania.genesissystems.control.interfaces.ItemLongClickListener;

public class DashboardItem {
    public int iconRes;
    public String title;
    public String code;
    public int seq_no;
    public String left_badge_text;
    public String right_badge_text;
    public ItemClickListener clickListener;
    public ItemLongClickListener longClickListener;
    public Runnable action;
}

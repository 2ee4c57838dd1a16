/*
 * Holds one news article's text, summary, type, category, image and thumbnail URLs, author, an
 * action with its sub-form, and timestamps. Articles are identified by CODE alone, so a set or map
 * keeps one article per code whatever its other content.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class NewsArticles implements Serializable {

    public NewsArticles() {
        TITLE = "";
        BODY = "";
        CODE = "";
        SUMMARY = "";
        TYPE = "";
        CATEGORY = "";
        CREATED_DTO = "";
        IMAGE_URL = "";
        THUMBNAIL_URL = "";
        AUTHOR = "";
        ACTION = "";
        ACTION_SUB_FORM = "";
        DTO = "";
    }

    public int RECID;
    public String TITLE;
    public String BODY;
    public String CODE;
    public String SUMMARY;
    public String TYPE;
    public String CATEGORY;
    public String CREATED_DTO;
    public String IMAGE_URL;
    public String THUMBNAIL_URL;
    public String AUTHOR;
    public String ACTION;
    public String ACTION_SUB_FORM;
    public String DTO;

    /**
     * Two articles with the same CODE are equal even if their titles or bodies differ. Two
     * articles whose codes are both null are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        NewsArticles that = (NewsArticles) o;
        return Objects.equals(CODE, that.CODE);
    }

    /**
     * Objects.hashCode returns 0 for a null CODE, which keeps the hash consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(CODE);
    }
}

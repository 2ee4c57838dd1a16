package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * One GenChat message.
 * Text starts as "" and numbers as 0.
 */
public class genchat_CHATS implements Serializable {
    public String FROM = "";
    public String MSG_TEXT = "";
    public String TICKET = "";
    public String CODE = "";
    public long TIMESTAMP;
    public boolean PENDING;
    public String TYPE = "";
    public String MSG_MEDIA_FILENAME = "";
    public String MSG_MEDIA_FILENAME2 = "";
    public String USER_NAME = "";
    public String FROM_NAME = "";
    public String USER = "";
}

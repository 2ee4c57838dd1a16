package za.co.melsania.genesissystems.widgets.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.genchat_CHATS;

/**
 * The messages of one live-chat ticket, oldest first. Messages from this device sit on the right,
 * support's on the left. Pending bubbles (sent from here, not yet confirmed) are tracked so that the
 * server's echo of one replaces it in place instead of showing twice.
 */
public class RecyclerChatsAdapter extends RecyclerView.Adapter<RecyclerChatsAdapter.CustomViewHolder> {

    /** The text LiveChatActivity gives the placeholder bubble of a file upload. */
    private static final String FILE_PLACEHOLDER = "Sending file...";

    private final List<genchat_CHATS> feedItemList;
    /** Bubbles added from this device that no server echo has replaced yet. */
    private final List<genchat_CHATS> localItems = new ArrayList<>();
    private ClickListener clickListener;

    public interface ClickListener {
        void onItemClick(View view, int position);

        /** A media message was tapped: link is the file's address, filename the name to save. */
        void onDownload(String link, String filename);
    }

    /**
     * The list is kept by reference and grows as messages arrive. The activity is not kept.
     */
    public RecyclerChatsAdapter(Activity context, List<genchat_CHATS> feedItemList) {
        this.feedItemList = feedItemList != null ? feedItemList : new ArrayList<>();
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // A null parent drops the root layout size, hence the explicit params below.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_item_3_lines, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int i) {
        try {
            final genchat_CHATS item = feedItemList.get(i);
            boolean mine = isMine(item);
            int gravity = mine ? Gravity.END : Gravity.START;
            holder.txtTitle.setGravity(gravity);
            holder.txtBody.setGravity(gravity);
            holder.txtBottomLine.setGravity(gravity);

            holder.txtTitle.setText(Utils.fromHtml("<b>" + senderName(item, mine) + "</b>"));

            final String link = mediaLink(item);
            if (isMedia(item)) {
                String name = mediaName(item);
                StringBuilder sb = new StringBuilder();
                sb.append("<b>").append(item.TYPE.toUpperCase()).append("</b>");
                if (!name.isEmpty()) sb.append(": ").append(name);
                if (!link.isEmpty()) sb.append("<br><u>Tap to download</u>");
                holder.txtBody.setText(Utils.fromHtml(sb.toString()));
            } else {
                holder.txtBody.setText(Utils.fromHtml(Utils.fromWhatsapp(item.MSG_TEXT)));
            }

            StringBuilder bottom = new StringBuilder();
            if (item.TIMESTAMP > 0) {
                bottom.append(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(item.TIMESTAMP * 1000L)));
            }
            if (item.PENDING) {
                if (bottom.length() > 0) bottom.append(" ");
                bottom.append("<i>Sending...</i>");
            }
            holder.txtBottomLine.setText(Utils.fromHtml(bottom.toString()));

            // A media message with a link downloads on tap; every other tap is a plain item click.
            holder.itemView.setOnClickListener(v -> {
                if (clickListener == null) return;
                if (isMedia(item) && !link.isEmpty()) {
                    String name = mediaName(item);
                    clickListener.onDownload(link, name.isEmpty() ? Uri.parse(link).getLastPathSegment() : name);
                } else {
                    clickListener.onItemClick(v, holder.getBindingAdapterPosition());
                }
            });
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Adds a message in time order (after every message with the same or an earlier TIMESTAMP).
     * A message already shown (same sender, time, type and text) is replaced in place instead, so
     * a re-sent batch does not show twice. A pending message is remembered as a local bubble.
     */
    public void updateItem(genchat_CHATS chat) {
        if (chat == null) return;
        int existing = indexOfSame(chat);
        if (existing >= 0) {
            feedItemList.set(existing, chat);
            notifyItemChanged(existing);
            return;
        }
        int pos = feedItemList.size();
        while (pos > 0 && feedItemList.get(pos - 1).TIMESTAMP > chat.TIMESTAMP) {
            pos--;
        }
        feedItemList.add(pos, chat);
        if (chat.PENDING) localItems.add(chat);
        notifyItemInserted(pos);
    }

    /**
     * Swaps the server's echo of a message sent from here into the place of its local bubble.
     * The oldest local bubble from the same sender with the same text matches; a file echo
     * matches the oldest file placeholder. Returns false when no local bubble matches.
     */
    public boolean replaceLocal(genchat_CHATS chat) {
        if (chat == null) return false;
        for (genchat_CHATS local : localItems) {
            boolean sameSender = Objects.toString(local.FROM, "").equalsIgnoreCase(Objects.toString(chat.FROM, ""));
            boolean sameText = Objects.equals(local.MSG_TEXT, chat.MSG_TEXT);
            boolean fileEcho = isMedia(chat) && FILE_PLACEHOLDER.equals(local.MSG_TEXT);
            if (sameSender && (sameText || fileEcho)) {
                int pos = indexOf(local);
                localItems.remove(local);
                if (pos < 0) return false;
                feedItemList.set(pos, chat);
                notifyItemChanged(pos);
                return true;
            }
        }
        return false;
    }

    /**
     * Redraws a message whose fields changed (a local bubble confirmed by the send result).
     */
    public void refreshItem(genchat_CHATS chat) {
        int pos = indexOf(chat);
        if (pos >= 0) notifyItemChanged(pos);
    }

    /**
     * Removes a message (a local bubble whose send failed).
     */
    public void deleteItem(genchat_CHATS chat) {
        localItems.remove(chat);
        int pos = indexOf(chat);
        if (pos >= 0) {
            feedItemList.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /** Position of this very object, or -1. */
    private int indexOf(genchat_CHATS chat) {
        for (int i = 0; i < feedItemList.size(); i++) {
            if (feedItemList.get(i) == chat) return i;
        }
        return -1;
    }

    /** Position of a confirmed message with the same sender, time, type and text, or -1. */
    private int indexOfSame(genchat_CHATS chat) {
        if (chat.PENDING) return indexOf(chat);
        for (int i = 0; i < feedItemList.size(); i++) {
            genchat_CHATS c = feedItemList.get(i);
            if (c == chat) return i;
            if (!c.PENDING && !localItems.contains(c)
                    && c.TIMESTAMP == chat.TIMESTAMP
                    && Objects.equals(c.FROM, chat.FROM)
                    && Objects.equals(c.TYPE, chat.TYPE)
                    && Objects.equals(c.MSG_TEXT, chat.MSG_TEXT)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isMine(genchat_CHATS chat) {
        return GENESIS.DEVICE_ID != null && GENESIS.DEVICE_ID.equalsIgnoreCase(chat.FROM);
    }

    private static String senderName(genchat_CHATS chat, boolean mine) {
        if (mine) return "You";
        if (chat.USER_NAME != null && !chat.USER_NAME.isEmpty()) return chat.USER_NAME;
        if (chat.FROM_NAME != null && !chat.FROM_NAME.isEmpty()) return chat.FROM_NAME;
        return "Support";
    }

    /** Any type other than empty or TEXT is a media message (image, video, audio, document). */
    private static boolean isMedia(genchat_CHATS chat) {
        return chat.TYPE != null && !chat.TYPE.isEmpty() && !chat.TYPE.equalsIgnoreCase("TEXT");
    }

    /** The file's name as the notifications show it. */
    private static String mediaName(genchat_CHATS chat) {
        return chat.MSG_MEDIA_FILENAME.isEmpty() ? chat.MSG_MEDIA_FILENAME2 : chat.MSG_MEDIA_FILENAME;
    }

    /** The first of the file fields or the text that holds a web address, else "". */
    private static String mediaLink(genchat_CHATS chat) {
        for (String s : new String[]{chat.MSG_MEDIA_FILENAME2, chat.MSG_MEDIA_FILENAME, chat.MSG_TEXT}) {
            if (s != null && (s.startsWith("http://") || s.startsWith("https://"))) return s;
        }
        return "";
    }

    /**
     * Holds select_item_3_lines: sender, message and time.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected final TextView txtTitle;
        protected final TextView txtBody;
        protected final TextView txtBottomLine;

        public CustomViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtBody = view.findViewById(R.id.txtBody);
            txtBottomLine = view.findViewById(R.id.txtBottomLine);
        }
    }
}

/*
 * Shows chat messages in a RecyclerView and replaces its list with each update the chat page
 * pushes. Updates are diffed against the previous list so only changed rows update. If the user
 * was at the top and a different message became first, the list scrolls back to the top after the
 * next layout. Row taps and avatar taps go back through Callbacks with the message at the clicked
 * position.
 */
package de.calbezo.app.community.chat;

import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorRes;
import app.resources.DrawableResources;
import app.resources.LayoutResources;
import app.resources.ResourceIds;

import de.calbezo.app.community.chat.objects.SocketChatMessage;
import de.calbezo.app.community.chat.utils.ChatMessageDiffCallback;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.ui.util.CircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class SocketChatAdapter extends RecyclerView.Adapter<SocketChatAdapter.ChatMessageViewHolder> {
    private RecyclerView recyclerView;
    private Callbacks callbacks;
    /**
     * Adapter-owned list, refilled from each update instead of holding the caller's list.
     */
    private List<SocketChatMessage> items = new ArrayList<>();

    public SocketChatAdapter(RecyclerView recyclerView, Callbacks callbacks) {
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
    }

    public void updateMessages(List<SocketChatMessage> messages) {
        // The first fill or an emptied list skips diffing and rebinds everything.
        if (items.isEmpty() || messages.isEmpty()) {
            items.clear();
            items.addAll(messages);
            notifyDataSetChanged();
        } else {
            LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Read before the update: 0 means the first row was fully on screen.
            int firstCompletelyVisible = layout.findFirstCompletelyVisibleItemPosition();

            // Id of the old first message, compared after the swap to detect a new first message.
            long firstId = items.get(0).getId();

            // The diff must be computed before items is cleared, because the callback receives the
            // items list as its old side.
            DiffUtil.DiffResult diffResult = DiffUtil
                    .calculateDiff(new ChatMessageDiffCallback(items, messages));

            items.clear();
            items.addAll(messages);
            diffResult.dispatchUpdatesTo(SocketChatAdapter.this);

            // Example: at the top, with old first id 10 and new first id 11, the list jumps to
            // position 0; if the user had scrolled down, the position is left alone.
            if (firstCompletelyVisible == 0 && firstId != items.get(0).getId()) {
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Scrolling waits for the layout that applies the dispatched
                                // changes, and the listener removes itself so it fires only once.
                                recyclerView.scrollToPosition(0);
                                recyclerView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            }
                        });
            }
        }
    }

    @Override
    public ChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ChatMessageViewHolder(inflater.inflate(LayoutResources.item_socket_chat_message,
                parent,
                false));
    }

    @Override
    public void onBindViewHolder(ChatMessageViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Row taps call a and avatar taps call b, each with the message at the tapped position.
     */
    public interface Callbacks {
        void a(SocketChatMessage message);

        void b(SocketChatMessage message);
    }

    public class ChatMessageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView avatarView;
        private final TextView userView;
        private final TextView contentView;
        private final TextView timeView;
        private final ImageView adminFlagView;

        public ChatMessageViewHolder(View item) {
            super(item);
            avatarView = item.findViewById(ResourceIds.ivUser);
            userView = item.findViewById(ResourceIds.tvUser);
            contentView = item.findViewById(ResourceIds.tvContent);
            timeView = item.findViewById(ResourceIds.tvTime);
            adminFlagView = item.findViewById(ResourceIds.ivAdminFlag);

            // Lets links in the HTML-derived message text respond to taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());

            item.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // NO_POSITION occurs while a row is being removed or before layout; such clicks
                // are dropped.
                if (position != RecyclerView.NO_POSITION) {
                    callbacks.a(items.get(position));
                }
            });
            avatarView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    callbacks.b(items.get(position));
                }

            });
        }

        public void bind(SocketChatMessage message) {
            // A per-user key goes to the circle transformation, for example "user_42" for user id
            // 42.
            ImageLoader.loadImage(
                    message.getAvatarUrl(),
                    avatarView,
                    null,
                    DrawableResources.default_thumb_avatar_user,
                    recyclerView,
                    new CircleTransformation("user_" + message.getUserId()));

            userView.setText(message.getUsername());
            contentView.setText(AppUtils.htmlToSpanned(message.getText()));
            // Highlighted messages show the admin flag and an accent-coloured name; the others
            // hide the flag and use black.
            adminFlagView.setVisibility(message.getShouldBeHighlighted() ? View.VISIBLE : View.GONE);
            userView.setTextColor(AppInfo.getColor(message.getShouldBeHighlighted()
                    ? ColorRes.accent
                    : ColorRes.black));

            // 1000*60*60*24 is 86,400,000 ms, one day. A message from three hours ago gets a
            // relative span at one-second resolution, while one from two days ago gets a formatted
            // date and time.
            if (System.currentTimeMillis() - message.getCreatedAt().getTime()
                    > 1000 * 60 * 60 * 24) {
                timeView.setText(DateFormatter
                        .formatRelativeDefault(message.getCreatedAt(), DateFormatter.Format.DATE_TIME));
            } else {
                timeView.setText(DateUtils
                        .getRelativeTimeSpanString(message.getCreatedAt().getTime(),
                                System.currentTimeMillis(), 1000));
            }
        }
    }
}

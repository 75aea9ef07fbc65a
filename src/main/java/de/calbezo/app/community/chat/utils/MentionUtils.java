package de.calbezo.app.community.chat.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Some utilities for mentioning a user in a chat message.
 * A mention is a string starting with an @ followed by the user name.
 */
public final class MentionUtils {

    private static final Pattern MENTION_PATTERN = Pattern.compile("^@[^\\s]+?\\s?$");

    /**
     * @return If the draft message contains only - or consists of - a mention and no real text,
     * an empty mention (true) will be returned in contrast to an actual message, which
     * will contain real text (false)
     */
    public static boolean isEmptyMention(String draftMessage) {
        // Null or whitespace-only drafts also count as empty mentions.
        if (draftMessage == null)
            return true;

        else if (TextUtils.isEmpty(draftMessage.trim()))
            return true;

        return MENTION_PATTERN.matcher(draftMessage.trim()).matches();

    }

    /**
     * If the draft message already contains the mention, its first occurrence
     * is removed from the draft. Otherwise the mention is put in front of the draft.
     *
     * @param mentionToAdd Mention to toggle
     * @param oldDraftMessage The draft message before toggling the mention
     * @return The draft message with the mention toggled
     */
    public static String toggleMention(String mentionToAdd, String oldDraftMessage) {
        if (mentionToAdd == null) {
            return oldDraftMessage;
        }

        if (oldDraftMessage == null) {
            return "@" + mentionToAdd + " ";
        }

        // contains() is only a pre-check. The regex below also needs start or whitespace before
        // the @, and whitespace or end after the name. If that fails, the draft comes back
        // unchanged and no mention is added.
        if (oldDraftMessage.contains("@" + mentionToAdd)) {
            // Remove mention
            Pattern mentionMatcher = Pattern.compile("(?<=^|\\s)@" + Pattern.quote(mentionToAdd) + "(\\s|$)");

            // Removes the mention and one following whitespace but keeps the one before it, so "hi
            // @anna there" becomes "hi there". Pattern.quote keeps regex characters in the name
            // literal.
            return mentionMatcher.matcher(oldDraftMessage).replaceFirst("");

        } else {
            // Insert mention at beginning and prepend
            return "@" + mentionToAdd + " " + oldDraftMessage;
        }

    }

}

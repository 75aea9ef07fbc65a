/*
 * Pairs a Comment with a separate text string; both are set once in the constructor and only read
 * back through getters.
 */
package de.calbezo.core.api.response;

import de.calbezo.core.api.model.Comment;

public class CommentResult {

    private Comment comment;
    private String text;

    public CommentResult(Comment comment, String text) {
        this.comment = comment;
        this.text = text;
    }

    public Comment getComment() {
        return comment;
    }

    public String getText() {
        return text;
    }
}

/*
 * Non-generic ArrayList of Comment; superclass keeps element type past erasure.
 */
package de.calbezo.core.api.types;

import de.calbezo.core.api.model.Comment;

import java.util.ArrayList;

public class CommentList extends ArrayList<Comment> {
}

/*
 * Post list that can start empty or be filled directly from Post arguments.
 */
package de.calbezo.core.api.types;

import de.calbezo.core.api.model.Post;

import java.util.ArrayList;
import java.util.Arrays;

public class PostList extends ArrayList<Post> {

    public PostList() {
    }

    public PostList(Post... t) {
        this.addAll(Arrays.asList(t));
    }
}

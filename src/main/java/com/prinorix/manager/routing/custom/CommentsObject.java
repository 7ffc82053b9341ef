package com.prinorix.manager.routing.custom;

import com.prinorix.entity.social.Post;

import java.io.Serializable;

/**
 * A route to the comments of a post.
 */
public class CommentsObject implements Serializable {
    private final Post post;

    public CommentsObject(Post post) {
        this.post = post;
    }

    public Post getPost() {
        return post;
    }
}

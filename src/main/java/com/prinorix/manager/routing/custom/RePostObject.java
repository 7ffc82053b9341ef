/*
 * Carries the post to be re-posted; performRoute passes it to the routing listener's
 * onRouteToRePost.
 */
package com.prinorix.manager.routing.custom;

import com.prinorix.entity.social.Post;

import java.io.Serializable;

/**
 * A route to re-post a post.
 */
public class RePostObject implements Serializable {
    private final Post post;

    public RePostObject(Post post) {
        this.post = post;
    }

    public Post getPost() {
        return post;
    }
}

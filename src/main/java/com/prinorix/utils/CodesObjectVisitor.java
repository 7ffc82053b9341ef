/*
 * Implementers must handle Video and Post; the general CODESObject overload does nothing by
 * default.
 */
package com.prinorix.utils;

import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Video;
import com.prinorix.entity.social.Post;

public interface CodesObjectVisitor {
    default void visit(CODESObject object) {
    }

    void visit(Video video);

    void visit(Post post);
}

package com.prinorix.entity.social;

import android.view.ViewGroup;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.ObjectType;
import com.prinorix.utils.CodesObjectVisitor;

public class Post extends Comment {
    private Social social;

    @Override
    public ObjectType getType() {
        return ObjectType.POST;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {
        visitor.visit(this);
    }

    public Social getSocial() {
        if (social == null) {
            social = new Social();
        }

        return social;
    }

    /**
     * The height for the post image, computed from the first package's thumbnail aspect ratio and the given width
     * @param width int
     * @return post height
     */
    public int getImageHeight(int width){
        if (!this.getPackages().isEmpty()) return (int) (width / ((CODESContentObject) this.getPackages().get(0)).getThumbnailFormat().getAspectRatio());
        else return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}

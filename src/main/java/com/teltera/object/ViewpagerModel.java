package com.teltera.object;

/**
 * One page of an image pager; name is the image path, "" when there is no image.
 */
public class ViewpagerModel {
    private String name;

    public ViewpagerModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

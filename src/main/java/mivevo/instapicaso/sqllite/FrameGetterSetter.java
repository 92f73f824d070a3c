/*
 * Plain holder for one frame record with every field kept as a String; setters fill it from
 * wherever the row comes from, and callers read it back through the getters. It does no parsing or
 * checking, so a category or photo count that should be numeric stays text until a caller converts
 * it.
 */
package mivevo.instapicaso.sqllite;

/**
 * One row of the frame table: a frame's name, category priority, photo count and type letter.
 */
public class FrameGetterSetter {
    private String id;
    private String name;
    private String category;
    private String photo;
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

/*
 * Holds the properties of one screen node: position index, class type, resource id, description,
 * text, size, centre point and state flags. Every field is a plain value with a getter and a
 * setter, and no member derives one field from another. As a result, centerX and centerY are not
 * computed from width and height and must be set alongside them to agree. The flags focused,
 * password, editable and searchBox are false until set.
 */
package com.telvelia.agent.model;

public class NodeInfo {
    /**
     * index defaults to 0, which cannot be told apart from a node explicitly set to index 0.
     */
    private int index;
    private String classType;
    private String resourceId;
    private String desc;
    private String text;
    private boolean editable;
    private int width;
    private int height;
    private int centerX;
    private int centerY;
    private boolean focused;
    private boolean password;
    /**
     * searchBox has its own setter, separate from editable, so a node can be flagged as one
     * without the other.
     */
    private boolean searchBox;

    public boolean isFocused() {
        return focused;
    }

    public boolean isPassword() {
        return password;
    }

    public boolean isSearchBox() {
        return searchBox;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setSearchBox(boolean searchBox) {
        this.searchBox = searchBox;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public int getHeight() {
        return height;
    }

    public int getIndex() {
        return index;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public int getWidth() {
        return width;
    }

    public String getClassType() {
        return classType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getText() {
        return text;
    }
}

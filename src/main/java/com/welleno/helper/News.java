/*
 * Holds one news post whose fields NewsArrayAdapter reads through the getters. It cuts content
 * down to a preview, uses the length of main_image to choose which picture loads, and shows title
 * and post_name as text. The text fields start as empty strings rather than null, so the adapter's
 * length checks work on a default-constructed object.
 */
package com.welleno.helper;

public class News {
    /**
     * Package-private, unlike the text fields, and exposed outside the package through getID and
     * setID.
     */
    int _id;
    public String title = "";
    public String content = "";
    public String post_name = "";
    public String main_image = "";
    public String date = "";

    public News() {
    }

    /**
     * The getter-like parameter names are plain values. Each one is copied to its field as given,
     * so a null replaces the empty-string default.
     */
    public News(int id, String getTitle, String getContent, String getPost_name, String getMain_image, String getDate) {
        this._id = id;
        title = getTitle;
        content = getContent;
        post_name = getPost_name;
        main_image = getMain_image;
        date = getDate;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPost_name() {
        return post_name;
    }

    public String getMain_image() {
        return main_image;
    }

    public String getDate() {
        return date;
    }


    public void setTitle(String getTitle) {
        this.title = getTitle;
    }
    public void setPost_name(String getPost_name) {
        this.post_name = getPost_name;
    }
    public void setMain_image(String getMain_image) {
        this.main_image = getMain_image;
    }

    public void setContent(String getContent) {
        this.content = getContent;
    }
    public void setDate(String getDate) {
        this.date = getDate;
    }

public int getID() {
    return this._id;
}

public void setID(int id) {
    this._id = id;
}
}

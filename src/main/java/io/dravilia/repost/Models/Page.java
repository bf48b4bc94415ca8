package io.dravilia.repost.Models;

/*
This is a model class for a Facebook page that the user manages, with the page's own token
 */

public class Page {

    private String id;
    private String name;
    private String token;

    public Page(String id, String name, String token) {
        this.id = id;
        this.name = name;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    /**
     * The spinner's ArrayAdapter shows each page by this text.
     */
    @Override
    public String toString() {
        return name;
    }
}

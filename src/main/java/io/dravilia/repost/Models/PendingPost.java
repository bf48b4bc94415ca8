/*
 * Holds what is needed to publish one downloaded video: target id, name, token, application and
 * user ids, text fields, link, publish time and whether to post later. DownloadBroadcastReceiver
 * reads a list of these from Gson JSON in preferences and calls the getters to pass the fields on
 * to Commons.postvideonow. Gson fills the fields by reflection, including the package-private
 * ones. The getters return the fields unchanged.
 */
package io.dravilia.repost.Models;

import com.facebook.AccessToken;

public class PendingPost {

    public String id;
    public String name;
    public String token;
    /**
     * A boxed Boolean; the receiver uses it directly to decide whether the stored publish time is
     * sent or replaced by an empty string.
     */
    Boolean post_later;
    public String publish_time;
    public String application_id;
    public String user_id;
    AccessToken accessToken;
    public String post_description;
    public String post_tag;
    public String post_title;
    public String page_name;
    public String video_link;

    /**
     * Assigns each argument to its field without checking or copying.
     */
    public PendingPost(String id, String name, String token, Boolean post_later, String publish_time,
                       String application_id, String user_id, AccessToken accessToken, String post_description,
                       String post_tag, String post_title, String page_name, String video_link) {

        this.id = id;
        this.name = name;
        this.token = token;
        this.post_later = post_later;
        this.publish_time = publish_time;
        this.application_id = application_id;
        this.user_id = user_id;
        this.accessToken = accessToken;
        this.post_description = post_description;
        this.post_tag = post_tag;
        this.post_title = post_title;
        this.page_name = page_name;
        this.video_link = video_link;
    }

    public String  getid(){
        return id;
    }
    public String  getname(){
        return name;
    }
    public String  gettoken(){
        return token;
    }
    public Boolean getPost_later(){
        return post_later;
    }
    public String getPublish_time(){
        return publish_time;
    }
    public String getApplication_id(){
        return application_id;
    }
    public String getUser_id(){
        return user_id;
    }
    public AccessToken getAccessToken(){
        return accessToken;
    }
    public String getPost_description() {
        return post_description;
    }
    public String getPost_tag(){ return post_tag; }
    public String getPost_title(){ return post_title; }
    public String getPage_name(){ return page_name; }
    public String getVideo_link(){ return video_link; }


}

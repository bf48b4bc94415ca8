/*
 * Stand-in for the Facebook SDK's AccessToken. The SDK is a sign-in service that reaches only
 * Facebook's servers, so there is no login screen here: the signed-in user is the one in the
 * stand-in graph's data (StandInGraph).
 */
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final AccessTokenSource source;
    private final Date expires;
    private final Date lastRefresh;

    public AccessToken(String accessToken, String applicationId, String userId,
                       Collection<String> permissions, Collection<String> declinedPermissions,
                       AccessTokenSource accessTokenSource, Date expirationTime, Date lastRefreshTime) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = permissions == null ? new HashSet<String>() : new HashSet<>(permissions);
        this.declinedPermissions = declinedPermissions == null ? new HashSet<String>() : new HashSet<>(declinedPermissions);
        this.source = accessTokenSource;
        this.expires = expirationTime;
        this.lastRefresh = lastRefreshTime;
    }

    /** The signed-in user of the stand-in graph's data. */
    public static AccessToken getCurrentAccessToken() {
        return StandInGraph.get().currentAccessToken();
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Date getExpires() {
        return expires;
    }
}
